/*
 * Holds the handouts list reply. Each entry names its course and handout and gives the handout
 * url.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.util.ArrayList;

public class Handouts extends BaseResponseData {
    public HandoutsData result;

    public class HandoutsData {
        public ArrayList<HandoutsInfo> handoutsList;

        public class HandoutsInfo {
            public String courseName;
            public String handoutsName;
            public String handoutsUrl;
        }
    }
}

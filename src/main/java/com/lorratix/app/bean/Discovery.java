/*
 * Holds the discovery feed reply: a list of information entries, each with an id, hit count, type
 * name, url, keywords, a publish time string, a submenu id and a title.
 */
package com.lorratix.app.bean;

import com.lorratix.baselib.domain.BaseResponseData;

import java.util.ArrayList;

/**
 * 发现
 */
public class Discovery extends BaseResponseData {

    public DiscoveryData result;

    public class DiscoveryData {
        public ArrayList<DiscoveryInfo> informationList;

        public class DiscoveryInfo {
            public int hits;
            public int infoId;
            public String infoTypeName;
            public String info_url;
            public String keywords;
            public String pubTime;
            public int submenuid;
            public String title;
        }
    }
}

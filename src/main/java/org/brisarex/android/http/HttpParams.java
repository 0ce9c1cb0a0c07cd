/*
 * Plain holder of public fields describing one remote call; it has no behaviour, and every field
 * starts null until set.
 */
package org.brisarex.android.http;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 
 * 远程调用参数
 *
 */
public class HttpParams {	
	public String uuid;    //uuid
	public String wsid;    //wsid
	public String action;  //action
	public String method;  //method	  
	public Map param;    //param
	public List data;    //datas
	public List images;  //images	
	public File[] files;	
	public String request_type;	
	public String encrypt_mode;	
    public Map paramEx;
	
}

/*
 * Identifies a download by its creation time: equals and hashCode look only at createTime, so two
 * keys with different videoId values but the same time are equal.
 */
package com.lorratix.app.download.utils.dbcontrol.bean;

public class DownloadKey {
	
	public String videoId;
	public long createTime;
	
	@Override
	public int hashCode() {
		String temp=String.valueOf(createTime);
		int length=temp.length();
		if(length>8){
			temp=temp.substring(length-7);
		}else{
			temp=temp.substring(8);
		}
		int iTemp=Integer.parseInt(temp);
		int iTime=(int)createTime/10000000;
		return iTemp+iTime;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof DownloadKey){
			DownloadKey tempKey=(DownloadKey) o;
			return createTime==tempKey.createTime;
		}
		return false;
	}
	
}

/*
 * Plain holder for two strings, a compact product info text and a description, each with a getter
 * and setter. Values are stored as given, with no checks.
 */
package com.evvelin.core;

public class MjProductInfo
    {
	    public MjProductInfo(){
	    	
	    }
	    
        // 紧凑的产品信息
        private String compactInfo;

        public String getCompactInfo()
        {
            return compactInfo; 
        }

        public void setCompactInfo( String value)
        {
            compactInfo=value; 
        }

        private String Desc;

        public String getDesc()
        {
            return Desc;
        }

        public void setDesc(String value)
        {
        	Desc=value;
        }
    }

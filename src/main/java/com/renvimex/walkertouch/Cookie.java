/*
 * Holds a cookie's name, value, domain and path. The constructor and setters store copies made
 * with new String, so a null argument throws NullPointerException. Domain and path stay null until
 * set.
 */
package com.renvimex.walkertouch;

public class Cookie {
	private String _domain;
	private String _path;
	private String _name;
	private String _value;

    public Cookie(String name, String value) {
    	_name = new String(name);
    	_value = new String(value);
    }
    
    public void setDomain(String domain) {
    	_domain = new String(domain);
    }

    public void setPath(String path) {
    	_path = new String(path);
    }
    
    public String getDomain() {
    	return _domain;
    }

    public String getPath() {
    	return _path;
    }

    public String getName() {
    	return _name;
    }
    
    public String getValue() {
    	return _value;
    }
    
}

package com.zalsalia;

/**
 * The object that Myview adds to its pages as the JavaScript interface "phwebjs".
 */
public class WebJs {
	Myview myView = null;
	public WebJs(Myview _myView){
		myView = _myView;
	}
}

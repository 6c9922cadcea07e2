package com.ZaldaTia;

/**
 * Plain holder with empty-string and zero defaults, so fields are never null unless set so.
 */
class PermissionInfo {
	String name = "";
	int danger = 0;
	String description = "";
	
	PermissionInfo(){
		
	}
}

/*
 * Holds one permission's name, danger level, description and the package names of the apps using
 * it. Each field starts empty or zero. The list getter returns the stored list itself, so a caller
 * that adds to it changes this entry.
 */
package com.ZaldaTia;

import java.util.ArrayList;

public class PermInfo {
	String name = "";
	int danger = 0;
	String description = "";
	ArrayList<String> appsPackageName = new ArrayList<String>();
	
	public PermInfo(){
		
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getDanger() {
		return danger;
	}

	public void setDanger(int danger) {
		this.danger = danger;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public ArrayList<String> getAppsPackageName() {
		return appsPackageName;
	}

	public void setAppsPackageName(ArrayList<String> appsPackageName) {
		this.appsPackageName = appsPackageName;
	}
}

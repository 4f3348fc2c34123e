/*
 * Pairs a version string with whether the user has logged in before.
 */
package com.dravilia.buyer.model.ConfigModel;

public class OldUserNewVesionInfo {

    public String version;
    public boolean hasLogin; //是否登陆过

}

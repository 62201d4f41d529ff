/*
 * A plain Java bean describing a user account: a long id and a String user_id, contact and company
 * details, a server URL, a drive id, and int codes for osType and userType. Each field is private,
 * with one getter and one setter that store and return it unchanged. Nothing is validated or
 * derived here, and there is no toString override, so printing a User shows only its class name
 * and hash.
 */
package com.beldator.sa.execution.db;

public class User {

    private long id;
    /**
     * user_id is a String separate from the long id; because of the underscore its accessors are
     * getUser_id and setUser_id, and renaming them breaks every caller.
     */
    private String user_id;
    private String name;
    private String mobile;
    private String email;
    private String city;
    private String country;
    private String company;
    private String licenceCode;
    private String designation;
    /**
     * serverURL is kept as plain text; nothing here checks that it forms a URL.
     */
    private String serverURL;
    /**
     * Underscore naming again makes the accessors getSendto_email and setSendto_email.
     */
    private String sendto_email;
    private String password;
    /**
     * osType and userType are plain ints with no range check here; an unset value reads 0.
     */
    private int osType;
    private String driveId;
    private int userType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getLicenceCode() {
        return licenceCode;
    }

    public void setLicenceCode(String licenceCode) {
        this.licenceCode = licenceCode;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getServerURL() {
        return serverURL;
    }

    public void setServerURL(String serverURL) {
        this.serverURL = serverURL;
    }

    public String getSendto_email() {
        return sendto_email;
    }

    public void setSendto_email(String sendto_email) {
        this.sendto_email = sendto_email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }

    public String getDriveId() {
        return driveId;
    }

    public void setDriveId(String driveId) {
        this.driveId = driveId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

}

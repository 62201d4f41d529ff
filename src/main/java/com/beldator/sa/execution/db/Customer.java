/*
 * Holds a customer as plain fields with getters and setters and no checks. It carries both an
 * Address object and a separate addressId, and nothing here keeps the two in step, so code that
 * stores one must set the other itself. The address, salutation and account type are kept exactly
 * as given. toString yields the name alone, so an ArrayAdapter of customers displays their names.
 */
package com.beldator.sa.execution.db;

public class Customer {

    /**
     * -1 until setId runs; the other numeric fields default to 0.
     */
    private long id = -1;
    private String name;
    private String email;
    private String mobileNumber;
    /**
     * Setting address leaves addressId unchanged, and setting addressId leaves address unchanged.
     */
    private Address address;
    private long addressId;
    private String contactPerson;
    private AccountType accountType;
    private String company;
    private String assigneeName;
    private String assigneeMobNo;
    private int salutation;
    private String middleName;
    private String lastName;
    /**
     * countryCode and countryCodename are separate strings, each set on its own.
     */
    private String countryCode;
    private String countryCodename;

    /**
     * Never returns null; a null name yields the text "null".
     */
    @Override
    public String toString() {
        return "" + name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public long getAddressId() {
        return addressId;
    }

    public void setAddressId(long addressId) {
        this.addressId = addressId;
    }

    public String getContactPerson() {
        return contactPerson;
    }

    public void setContactPerson(String contactPerson) {
        this.contactPerson = contactPerson;
    }

    public AccountType getAccountType() {
        return accountType;
    }

    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getAssigneeName() {
        return assigneeName;
    }

    public void setAssigneeName(String assigneeName) {
        this.assigneeName = assigneeName;
    }

    public String getAssigneeMobNo() {
        return assigneeMobNo;
    }

    public void setAssigneeMobNo(String assigneeMobNo) {
        this.assigneeMobNo = assigneeMobNo;
    }

    public int getSalutation() {
        return salutation;
    }

    public void setSalutation(int salutation) {
        this.salutation = salutation;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCodename() {
        return countryCodename;
    }

    public void setCountryCodename(String countryCodename) {
        this.countryCodename = countryCodename;
    }

}

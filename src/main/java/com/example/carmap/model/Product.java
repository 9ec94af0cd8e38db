/*
 * A plain Gson data holder: its fields are filled by reflection from matching JSON keys and read
 * only through getters. Members missing from a reply stay null, except mac, which defaults to 0,
 * so {"mac":1003} gives getMac() 1003 and getName() null.
 */
package com.example.carmap.model;

/**
 * One Gson model for every server reply; each call fills only the members it needs.
 */
public class Product {
    private String id, name, url, price, field, payment, code, company, sms, phone, sub, agent, description;
    private int mac;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getPrice() {
        return price;
    }

    public String getField() {
        return field;
    }

    public String getPayment() {
        return payment;
    }

    public String getCode() {
        return code;
    }

    public String getCompany() {
        return company;
    }

    public String getSms() {
        return sms;
    }

    public String getPhone() {
        return phone;
    }

    public int getMac() {
        return mac;
    }

    public String getSub() {
        return sub;
    }

    public String getAgent() {
        return agent;
    }

    public String getDescription() {
        return description;
    }
}

package com.dravilia.buyer.model;

/**
 * Result of PUT /user/appStatus.
 */
public class AppStatus {
}

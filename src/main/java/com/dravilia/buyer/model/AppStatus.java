package com.dravilia.buyer.model;

/**
 * Result of ApiClient.updateUserAppStatus (PUT /user/appStatus). No caller reads its fields.
 */
public class AppStatus {
}

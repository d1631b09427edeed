/*
 * Holds the default server domain and the current one, which UrlConfig.getInstance overwrites.
 */
package com.brivotor.manager.config;

public class UrlDomainConfig {

    public static String HTTP_DOMAIN_ORIGINAL = "https://www.crm-host.example";
    public static String HTTP_DOMAIN = "https://www.crm-host.example";
}

package com.beldator.sa.execution;

/**
 * Build constants that an Android Gradle build would generate; the Maven build has no such step,
 * so the one constant the code reads is written here. APPLICATION_ID is the manifest package.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.beldator.sa.execution";

    private BuildConfig() {
    }
}

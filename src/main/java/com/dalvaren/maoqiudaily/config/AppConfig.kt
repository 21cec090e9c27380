/*
 * Compile-time constants for the app's name, package, agreement pages, publisher, contact details
 * and the splash countdown, readable without creating an instance.
 */
package com.dalvaren.maoqiudaily.config

object AppConfig {
    const val APP_NAME = "欢尾毛孩照料簿"
    const val PACKAGE_NAME = "com.huanwei.petcarebook"
    const val PRIVACY_POLICY_URL = "https://agreements.example/agreement/APP_ID_PLACEHOLDER/privacy"
    const val USER_AGREEMENT_URL = "https://agreements.example/agreement/APP_ID_PLACEHOLDER/user"
    const val CONTACT_EMAIL = ""
    const val ICP_NUMBER = ""
    const val PUBLISHER = "示例出品方"
    /**
     * Length of the splash countdown, in whole seconds.
     */
    const val SPLASH_COUNTDOWN_SECONDS = 3
}

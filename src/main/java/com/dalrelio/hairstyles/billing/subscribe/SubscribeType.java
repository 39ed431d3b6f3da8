package com.dalrelio.hairstyles.billing.subscribe;

/**
 * Supported subscribe type
 */
public enum SubscribeType {
    /**
     * SubscribeMonth reports MONTH. Neither billing class returns NONE.
     */
    MONTH, NONE
}

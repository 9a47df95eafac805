/*
 * Projection for SUBSCRIPTION rows: the int constants give the positions of its four columns, with
 * _ID at 0 and SUBSCRIPTION_NAME at 3. The _TOKEN values are a separate numbering.
 */
package com.ei.android.provider;

public interface SubscriptionQuery {
    String[] PROJECTION = {
            "SUBSCRIPTION." + SubscriptionColumns._ID.getName(),
            SubscriptionColumns.EXPIRE_DATE.getName(),
            SubscriptionColumns.IS_TRIAL.getName(),
            SubscriptionColumns.SUBSCRIPTION_NAME.getName()
    };
    int _ID = 0;
    int EXPIRE_DATE = 1;
    int IS_TRIAL = 2;
    int SUBSCRIPTION_NAME = 3;

    int _TOKEN_SUBSCRIPTION = 1;
    int _TOKEN_REFRESH = 3;
    int _TOKEN_HAS_ACCESS = 2;
    int _TOKEN_NO_ACCESS = 3;
}

/*
 * Holds one feedback question with its rating type, service type and template type.
 */
package com.beldator.sa.execution.db

class MasterFeedbackQuestion {

    var id = 0L;
    var question: String? = null;
    var ratingType: String? = null;

    var serviceType = 0;
    var templateType = 0;
    var remoteId: Long = -1L;

}

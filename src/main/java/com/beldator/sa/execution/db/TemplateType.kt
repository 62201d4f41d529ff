package com.beldator.sa.execution.db

/**
 * A feedback template type: key is the template code, templateType its name.
 */
class TemplateType(var id: Long = -1, var key: Long = 0, var templateType: String? = null) {

    override fun toString(): String {
        return templateType.toString()
    }
}

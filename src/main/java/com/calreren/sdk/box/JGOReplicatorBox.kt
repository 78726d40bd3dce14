/*
 * Builds one replica of a template child box for each element of a JSON array held in the
 * replication-data attribute, and keeps those replicas in step with that data. Construction
 * records the children other than the template and builds the first replica set if a template and
 * data are present. rebuildReplicas destroys the previous replicas, hides the template and calls
 * createReplicas, which clones the template JSON for each item and chains the replicas through
 * linkedBox so each one is placed after the previous sibling. Changes to the data or template
 * attribute queue a ReplaceReplicatorAction rather than rebuilding in place. When the data is
 * bound to a scene variable, the time from the last rebuild or resetTimer to the reporting call is
 * logged as list-view time.
 */
package com.calreren.sdk.box

import com.calreren.sdk.actiondata.JGOCauseType
import com.calreren.sdk.actiondata.ReplaceReplicatorAction
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.ParamValueReader
import com.calreren.sdk.box.params.ValueWithTransition
import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.report.JGOReport
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONArray
import org.json.simple.JSONObject

/**
 * Box that creates one copy of its template box for each item of its replication data.
 */
class JGOReplicatorBox(parameters: JGOBox.BoxParameters) : JGOBox(parameters) {

    /**
     * VARS_PREFIX is matched in two ways. isSceneVarBinding requires the expression to start with
     * it. getVariableName finds it anywhere in the expression and takes the text that follows.
     */
    companion object {
        /**
         * The prefix used in variables.
         */
        private var VARS_PREFIX = "scene.vars."
    }

    /**
     * Replication layout option
     */
    enum class ReplicationLayout {
        REPLAYOUT_VERTICAL,
        REPLAYOUT_HORIZONTAL,
        REPLAYOUT_CUSTOM;
        companion object {
            /**
             * Matching is exact and case-sensitive. Null, empty and unrecognised values all fall
             * back to vertical, so "Horizontal" yields REPLAYOUT_VERTICAL.
             */
            fun fromString(value: String?): ReplicationLayout {
                return when {
                    value.isNullOrEmpty() -> REPLAYOUT_VERTICAL
                    value == "horizontal" -> REPLAYOUT_HORIZONTAL
                    value == "custom" -> REPLAYOUT_CUSTOM
                    else -> REPLAYOUT_VERTICAL
                }
            }
        }
    }

    /**
     * Start time of the current replica set; reportDuration measures from here, and
     * rebuildReplicas and resetTimer reset it.
     */
    private var lastReplicationTime: Long = 0
    /**
     * Guarded by its own monitor; destroy and rebuildReplicas clear it, and
     * getReplicatedBoxes returns the live list.
     */
    private val replicatedBoxes: ArrayList<JGOBox> = ArrayList()
    private val replicationDataAttr: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.REPLICATORBOX_REPLICATION_DATA, parameters.json)
    private val replicationLayoutAttr: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.REPLICATORBOX_REPLICATION_LAYOUT, parameters.json)
    private val replicationTemplateAttr: JGONodeAttribute = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.REPLICATORBOX_REPLICATION_TEMPLATE, parameters.json)
    /**
     * This is a snapshot of the children taken before any replicas exist, so replicas added later
     * never appear in it.
     */
    private val nonTemplateBoxes: List<JGOBox>

    /**
     * nonTemplateBoxes must be computed before rebuildReplicas runs; otherwise the first replicas
     * would be counted as non-template children.
     */
    init {
        val templateBox = getTemplateBox()
        nonTemplateBoxes = children.filter { it != templateBox }.toList()

        if (templateBox != null && getReplicationData() != null) {
            rebuildReplicas()
        }
    }

    /**
     * Returns the text after the first case-sensitive occurrence of the prefix, e.g.
     * "scene.vars.items" gives "items". It returns null when the data attribute's node is
     * destroyed, when there is no expression, or when the prefix is absent.
     */
    private fun getVariableName(): String? {
        if (replicationDataAttr.node?.isDestroyed == true) {
            return null
        }
        var variableName: String? = null
        val rdExpr = replicationDataAttr.expressionText
        if (rdExpr != null) {
            val varsIdx = rdExpr.indexOf(VARS_PREFIX, 0, false)
            if (varsIdx > -1) {
                // This check makes an expression that ends exactly at the prefix yield null
                // instead of an empty name.
                if (VARS_PREFIX.length + varsIdx < rdExpr.length) {
                    variableName = rdExpr.substring(varsIdx + VARS_PREFIX.length)
                }
            }
        }
        return variableName
    }

    /**
     * The prev-sibling key deliberately resolves to no reader on the replicator itself. The three
     * replicator keys map to this box's own attributes, and every other key is handled by JGOBox.
     */
    override fun findAttribute(attrKey: JGONodeAttributeKey): ParamValueReader? = when (attrKey) {
        JGONodeAttributeKey.REPLICATORBOX_PREV_SIBLING -> null
        JGONodeAttributeKey.REPLICATORBOX_REPLICATION_DATA -> replicationDataAttr
        JGONodeAttributeKey.REPLICATORBOX_REPLICATION_LAYOUT -> replicationLayoutAttr
        JGONodeAttributeKey.REPLICATORBOX_REPLICATION_TEMPLATE -> replicationTemplateAttr
        else -> super.findAttribute(attrKey)
    }

    /**
     * Writes are ignored once the box is destroyed, and writes to the prev-sibling key are
     * dropped.
     */
    override fun setAttributeValue(attrKey: JGONodeAttributeKey, value: Any?) {
        if (isDestroyed) return
        when (attrKey) {
            JGONodeAttributeKey.REPLICATORBOX_PREV_SIBLING -> {}
            JGONodeAttributeKey.REPLICATORBOX_REPLICATION_DATA -> replicationDataAttr.assignValue(value)
            JGONodeAttributeKey.REPLICATORBOX_REPLICATION_LAYOUT -> replicationLayoutAttr.assignValue(value)
            JGONodeAttributeKey.REPLICATORBOX_REPLICATION_TEMPLATE -> replicationTemplateAttr.assignValue(value)
            else -> super.setAttributeValue(attrKey, value)
        }
    }

    /**
     * The duration is reported before super.destroy runs. The replica list is only cleared here;
     * this method does not destroy each replica itself. The early return makes a repeated call a
     * no-op.
     */
    override fun destroy() {
        if (isDestroyed) return
        reportDuration()
        super.destroy()
        synchronized(replicatedBoxes) {
            replicatedBoxes.clear()
        }
    }

    /**
     * The timer restarts on every rebuild. If there is no template, or the template is this box,
     * the old replicas are still removed and nothing replaces them.
     */
    fun rebuildReplicas() {
        lastReplicationTime = System.currentTimeMillis()

        synchronized(replicatedBoxes) {
            replicatedBoxes.forEach { it.destroy() }
            children.removeAll(replicatedBoxes)
            replicatedBoxes.clear()
        }
        // linkedBox must be null before createReplicas runs, because createReplicas treats a null
        // linkedBox as "first replica" and pins it at 0.
        linkedBox = null
        super.resetMaxExtents()

        getTemplateBox()?.let { templateBox ->
            if (templateBox != this) {
                // The template stays a child but is hidden by replacing its visible attribute with
                // a constant false.
                templateBox.visibleAttr = JGONodeAttribute.createAttribute(templateBox,
                        JGONodeAttributeKey.BOX_VISIBLE, false)
                // Only a JSONArray or a String parsed as one produces replicas; any other type
                // produces none. A null parse result makes createReplicas return without creating
                // anything.
                when (val json = getReplicationData()) {
                    null -> {}
                    is JSONArray -> createReplicas(templateBox, json)
                    is String -> createReplicas(templateBox, JsonParser.parseJsonArray(json))
                }
            }
        }
    }

    fun getNonTemplateBoxes(): List<JGOBox> {
        return nonTemplateBoxes
    }

    /**
     * This returns the live list, not a copy, and mutations are guarded only by synchronizing on
     * it.
     */
    fun getReplicatedBoxes(): ArrayList<JGOBox> {
        return replicatedBoxes
    }

    fun getReplicationData(): Any? {
        return replicationDataAttr.value
    }

    fun getReplicationLayout(): ReplicationLayout {
        return ReplicationLayout.fromString(ValueConverter.asString(replicationLayoutAttr.value))
    }

    fun getTemplateBox(): JGOBox? {
        return ValueConverter.asBox(replicationTemplateAttr.value)
    }

    /**
     * Returns true only when the data attribute carries an expression starting with the prefix and
     * its stored value is a JSON array or a string that parses to one.
     */
    fun isSceneVarBinding(): Boolean {
        return if (!replicationDataAttr.isExpressionless) {
            val rdText = replicationDataAttr.expressionText
            !(rdText == null || rdText.isEmpty()) && rdText.startsWith(VARS_PREFIX) && replicationDataAttr.storedValue.let {
                when (it) {
                    null -> false
                    is JSONArray -> true
                    is String -> JsonParser.parseJsonArray(it) != null
                    else -> false
                }
            }
        } else false
    }

    /**
     * The elapsed time is converted to seconds as a float, e.g. 2500 ms gives 2.5.
     */
    fun reportDuration() {
        if (isSceneVarBinding()) {
            val variableName = getVariableName()
            ServiceContainer.container.report.logListViewTime(
                ValueWithTransition(scene.templateId, scene.contentId),
                variableName, (System.currentTimeMillis() - lastReplicationTime) / 1000f)
        }
    }

    fun resetTimer() {
        if (isSceneVarBinding()) {
            lastReplicationTime = System.currentTimeMillis()
        }
    }

    /**
     * The template JSON is cloned once, as a shallow copy, with name and boxId removed. That same
     * object is then reused for every item, with its replicantData and position overwritten each
     * time. Any exception is reported and stops creation of the remaining items.
     */
    private fun createReplicas(templateBox: JGOBox, replicants: JSONArray?) {
        if (replicants == null || replicants.size == 0) {
            return
        }
        try {
            val json = JSONObject(templateBox.json) // clone template json
            json.remove("name")
            json.remove("boxId")

            val layout = getReplicationLayout()
            for (i in replicants.indices) {
                json["replicantData"] = replicants[i]

                // In horizontal layout the first replica gets left "0" and each later one follows
                // its previous sibling, so widths of 100 give lefts of 0, 100 and 200. Vertical
                // layout does the same with top. Custom layout keeps the template's own position.
                when (layout) {
                    ReplicationLayout.REPLAYOUT_HORIZONTAL -> {
                        if (linkedBox != null) {
                            json["left"] = "^prevSibling.left + prevSibling.outerWidth"
                        } else {
                            json["left"] = "0"
                        }
                    }
                    ReplicationLayout.REPLAYOUT_VERTICAL -> {
                        if (linkedBox != null) {
                            json["top"] = "^prevSibling.top + prevSibling.outerHeight"
                        } else {
                            json["top"] = "0"
                        }
                    }
                    else -> { }
                }

                val replicatedBox = BoxFactory.createBox(scene, this, json)
                // Make sure this replacement gets scene rendered.
                replicatedBox.parentScene?.isRendered = true

                replicatedBox.replicantIndexAttr.applyValue(i, false)

                // Each replica links to the one before it, and after the loop the replicator's
                // linkedBox points to the last replica.
                if (linkedBox != null) {
                    replicatedBox.linkedBox = linkedBox
                }
                // The list is changed under its lock, while addChild runs outside the lock.
                synchronized(replicatedBoxes) {
                    replicatedBoxes.add(replicatedBox)
                }
                addChild(replicatedBox)
                linkedBox = replicatedBox
            }
        } catch (ex: Exception) {
            reportError(ex)
        }
    }

    /**
     * A change to the data or template queues a rebuild only when the box is live, has a view
     * holder and an activity exists; otherwise the change rebuilds nothing. Layout changes go to
     * JGOBox.
     */
    override fun onAttributeChanged(attr: JGONodeAttribute) {
        when (attr.key) {
            JGONodeAttributeKey.REPLICATORBOX_REPLICATION_DATA,
            JGONodeAttributeKey.REPLICATORBOX_REPLICATION_TEMPLATE -> {
                if (!isDestroyed && viewHolderValue != null) {
                    if (AppDelegate.instance.hasActivity()) {
                        ActionQueue.instance.enqueue(ReplaceReplicatorAction(this, null, JGOCauseType.CT_UNKNOWN))
                    }
                }
            }
            else -> super.onAttributeChanged(attr)
        }
    }
}

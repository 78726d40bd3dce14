/*
 * Base type for one queued action. It holds the triggering box, the action type, a mutable cause
 * type and a started flag, and each subclass supplies execute. The companion create builds
 * instances through the container's ActionFactory.
 */
package com.calreren.sdk.actiondata

import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.infra.ServiceContainer
import org.json.simple.JSONArray

/**
 * This class represents a terminal unit of work for the calreren SDK
 *
 * Each actiondata instance represents a single operation.
 */
abstract class ActionData(
    val box: JGOBox?,
    val actionType: JGOActionType,
    var causeType: JGOCauseType
) {
    constructor(params: ADParameters) : this(
        params.box,
        params.actionType,
        params.causeType
    )

    /**
     * The cause type defaults to CT_UNKNOWN, but ActionFactory.create overwrites causeType after
     * construction.
     */
    constructor(box: JGOBox?, actionType: JGOActionType) : this(
        box,
        actionType,
        JGOCauseType.CT_UNKNOWN
    )

    private var started = false

    open fun start() {
        started = true
    }

    fun started() = started

    abstract fun execute(context: ActionContext)

    /**
     * Drops the first three characters of the enum name, so AT_HTTP becomes HTTP.
     */
    open val typeName get() = actionType.name.substring(3)

    /**
     * Produces templateId:name of the box's scene and box, or null when there is no box.
     */
    val boxId: String? get() {
        val b = box
        return if (b == null) null else "${b.scene.templateId}:${b.name}"
    }

    /**
     * Equality compares type, cause and box identity (===), not the parameters. Subclasses narrow
     * it to their own class.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ActionData) return false

        return (
            actionType == other.actionType &&
                causeType == other.causeType &&
                box === other.box
            )
    }

    override fun toString(): String {
        return super.toString()
    }

    companion object {
        fun create(sourceBox: JGOBox, array: JSONArray?, causeType: JGOCauseType): ActionData? {
            return ServiceContainer.container.actionFactory.create(sourceBox, array, causeType)
        }
    }
}

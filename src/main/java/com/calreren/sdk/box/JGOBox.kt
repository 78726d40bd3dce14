/*
 * Models one node of a box tree that is built from a JSON description and drives an Android view.
 * The constructor reads each attribute from the JSON, builds the child boxes depth-first through
 * BoxFactory and then registers the box with its scene. Attribute reads go through findAttribute
 * or getAttrValue, and writes go through setAttributeValue or applyLayoutValue. Change notices
 * come back through onAttributeChanged, which updates bounds, refreshes listener registration on
 * visibility changes and queues a UI applier. Children report their extents through
 * onExtentChanged so the parent can track its widest and tallest child, while pause, resume,
 * notifyAppeared and destroy walk the subtree top-down. The children list is a synchronized list,
 * so code that iterates it holds its lock.
 */
package com.calreren.sdk.box

import android.util.Log
import android.view.View
import com.calreren.sdk.actiondata.AdjustBoundsAction
import com.calreren.sdk.actiondata.ApplierGroup
import com.calreren.sdk.box.params.BoxBorderParams
import com.calreren.sdk.box.params.BoxLayoutParams
import com.calreren.sdk.box.params.BoxMarginParams
import com.calreren.sdk.box.params.ConstantParam
import com.calreren.sdk.box.params.ConvertedAttribute
import com.calreren.sdk.box.params.JGOBoxType
import com.calreren.sdk.box.params.JGONodeAttribute
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.NodeAttrParam
import com.calreren.sdk.box.params.PaddingAttributes
import com.calreren.sdk.box.params.ParamValueReader
import com.calreren.sdk.box.params.RoundedCornerAttributes
import com.calreren.sdk.infra.ActionQueue
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.parsers.JsonParser
import com.calreren.sdk.parsers.ParseContext
import com.calreren.sdk.ui.view.BoxViewBinding
import com.calreren.sdk.ui.view.JGOWebView
import com.calreren.sdk.util.JsonEquality
import com.calreren.sdk.util.ValueConverter
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import java.util.ArrayList
import java.util.Collections

/**
 * Subclasses can change behaviour through the open members: parentScene, createExtension,
 * findAttribute, setAttributeValue, onAttributeChanged, invalidateSubtree, isHidden, isScene and
 * isLoaded.
 */
open class JGOBox : JGONode {

    /**
     * Configuration object required to construct a JGOBox
     */
    class BoxParameters(
        val sceneInstance: SceneInstance,
        val json: JSONObject?,
        val parentBox: JGOBox?)

    // Static
    companion object {
        /**
         * Shared by every JGOBox, and advanced only when a box's JSON has no usable "name". It
         * therefore numbers generated names, not boxes.
         */
        private var boxCounter = 0

        private val TAG = JGOBox::class.java.simpleName
    }

    // Init fields
    val json: JSONObject?
    val scene: SceneInstance
    /**
     * Null only for a root box. isRootBox, isHidden, color inheritance, replicantRoot,
     * findSwipeBox and resolveIntValue all walk up through this link.
     */
    val parentBox: JGOBox?
    val name: String
    val boxId: String?
    val type: JGOBoxType

    // Visibility
    var visibleAttr: JGONodeAttribute

    // Opacity
    val opacityAttr: JGONodeAttribute

    // User Interaction
    val pressConfirmAttr: JGONodeAttribute
    val pressConfirmMessageAttr: JGONodeAttribute
    val pressConfirmNoLabelAttr: JGONodeAttribute
    val pressConfirmYesLabelAttr: JGONodeAttribute

    // Layout (Bounds and Margins)
    val bounds: BoxLayoutParams
    val padding : PaddingAttributes
    val margin: BoxMarginParams
    val maxChildExtentXAttr: JGONodeAttribute
    val maxChildExtentYAttr: JGONodeAttribute

    // Replicator
    val replicantDataAttr: JGONodeAttribute
    val replicantIndexAttr: JGONodeAttribute
    /**
     * True whenever the JSON has the "replicantData" key, even if its value is null. This lets
     * replicantRoot tell "present but null" apart from "absent", which replicantDataAttr.value
     * alone cannot do.
     */
    val replicantDataPresent: Boolean

    // Widget-specific attributes
    val bgColorAttr: JGONodeAttribute
    val fgColorAttr: JGONodeAttribute
    val blurAttr : JGONodeAttribute
    val effects: BoxBorderParams
    val scroll: RoundedCornerAttributes
    val scrollXAttr: JGONodeAttribute
    val scrollYAttr: JGONodeAttribute

    // Interactions
    val pressableAttr: JGONodeAttribute
    val scrollableAttr: JGONodeAttribute
    val scrollDirectionAttr: JGONodeAttribute
    val pressHandler: JSONArray?
    val secondaryPressHandler: JSONArray?

    // Child type flags, set while the children are created
    var hasReplicatorChild: Boolean = false
        private set
    /**
     * Set only from direct TEXTAREA or TEXTFIELD children; deeper text inputs are found by
     * hasTextInputDescendant recursing.
     */
    private var hasTextInputChild: Boolean = false

    // Children
    val childBoxes: List<JGOBox>
        get() = children

    // View
    private var viewHolder: BoxViewBinding<*, *>? = null
    val view: View?
        get() = viewHolder?.view

    /**
     * Exposes the binding itself, while view exposes only its View. Both are null until
     * setViewHolder is called, and again after destroy.
     */
    val viewHolderValue get() = viewHolder

    override val nodeType: JGONode.NodeType
        get() = JGONode.NodeType.BOX

    // Linked Box
    var linkedBox: JGOBox? = null

    // Children
    val children: MutableList<JGOBox> = Collections.synchronizedList(ArrayList())
    val extraBoxes: ArrayList<JGOBox> = ArrayList()
    /**
     * Created after every attribute field exists and before any child box is built.
     */
    val observer: BoxAnimator

    // Extensions
    var extension: AttributeHolder? = null
        /**
         * Assigned only by the parent's constructor, from the parent's createExtension; the base
         * createExtension returns null, so boxes under a plain JGOBox have no extension.
         */
        private set

    // This is a lazy delegate, which will be called only when the
    // property is accessed for the first time.
    val swipeBox: SwipeBox? by lazy {
        // The result is cached on first access, so children added or removed later are not seen.
        // Iterating a Collections.synchronizedList needs its lock held, which is why every loop
        // over children in this class is wrapped in synchronized(children).
        synchronized(childBoxes) {
            childBoxes.firstOrNull { it.type == JGOBoxType.SWIPE } as? SwipeBox
        }
    }

    enum class ScrollDirection {
        /**
         * scrollDirection returns NONE when the box is not scrollable, and AUTO for any direction
         * string other than the two exact values.
         */
        NONE, VERTICAL, HORIZONTAL, AUTO
    }

    /**
     * The order of steps matters: attributes are created first, then the observer, then the
     * children (whose constructors may read this box), and registration with the scene comes last.
     */
    constructor(parameters: BoxParameters) {
        this.json = parameters.json
        this.scene = parameters.sceneInstance
        this.parentBox = parameters.parentBox
        var boxName: String? = JsonParser.getString(parameters.json, "name")
        if(boxName.isNullOrEmpty()) {
            // For example, the first two unnamed boxes become "BOX0" and "BOX1". An empty string
            // counts as missing, just like null.
            boxName = "BOX${boxCounter++}"
        }
        this.name = boxName!!
        this.boxId = JsonParser.getString(parameters.json, "boxId")
        // The type decides which event branch, lifecycle hook and cast applies to this box
        // elsewhere in the class.
        this.type = JGOBoxType.getBoxType(JsonParser.getString(parameters.json, "type"))
        visibleAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.BOX_VISIBLE, parameters.json)
        opacityAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.BOX_OPACITY, parameters.json)
        pressConfirmAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.BOX_PRESS_CONFIRMATION, parameters.json)
        pressConfirmMessageAttr = JGONodeAttribute.createAttributeFromJson(
            this,
            JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_MESSAGE,
            parameters.json
        )
        pressConfirmNoLabelAttr = JGONodeAttribute.createAttributeFromJson(
            this,
            JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_NO_LABEL,
            parameters.json
        )
        pressConfirmYesLabelAttr = JGONodeAttribute.createAttributeFromJson(
            this,
            JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_YES_LABEL,
            parameters.json
        )
        bounds = BoxLayoutParams(this, parameters.json)
        padding = PaddingAttributes(this, parameters.json)
        margin = BoxMarginParams(this, parameters.json)
        // Unlike the other attributes, the two max-extent attributes take no value from JSON; they
        // are filled by updateMaxExtentX/Y and zeroed by resetMaxExtents.
        maxChildExtentXAttr = JGONodeAttribute.createAttribute(this, JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_X)
        maxChildExtentYAttr = JGONodeAttribute.createAttribute(this, JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_Y)
        // The raw JSON value is stored unconverted, so a replicant can hold any JSON type as its
        // data.
        replicantDataAttr = JGONodeAttribute.createAttribute(
            this,
            JGONodeAttributeKey.REPLICATORBOX_REPLICANT_DATA,
            JsonParser.getValue(parameters.json, "replicantData")
        )
        replicantIndexAttr = JGONodeAttribute.createAttribute(
            this,
            JGONodeAttributeKey.REPLICATORBOX_REPLICANT_INDEX,
            JsonParser.getValue(parameters.json, "replicantIndex")
        )
        replicantDataPresent = parameters.json?.containsKey("replicantData") == true
        bgColorAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.BOX_BG_COLOR, parameters.json)
        fgColorAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.BOX_FG_COLOR, parameters.json)
        blurAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.BOX_BLUR, parameters.json)
        effects = BoxBorderParams(this, parameters.json)
        scroll = RoundedCornerAttributes(this, parameters.json)
        scrollXAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.BOX_SCROLL_X, parameters.json)
        scrollYAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.BOX_SCROLL_Y, parameters.json)
        pressableAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.USERINTERACTION_PRESSABLE, parameters.json)
        scrollableAttr = JGONodeAttribute.createAttributeFromJson(this, JGONodeAttributeKey.USERINTERACTION_SCROLLABLE, parameters.json)
        scrollDirectionAttr = JGONodeAttribute.createAttributeFromJson(
            this,
            JGONodeAttributeKey.USERINTERACTION_SCROLL_DIRECTION,
            parameters.json
        )
        pressHandler = JsonParser.getArray(parameters.json, "pressHandler")
        secondaryPressHandler = JsonParser.getArray(parameters.json, "secondaryPressHandler")
        observer = BoxAnimator(this)
        val childrenJSON = JsonParser.getArray(parameters.json, "children")
        if (childrenJSON != null) {
            // The loop goes by index so each entry can be fetched as an object; entries for which
            // JsonParser.getObjectAt returns null are skipped and do not create a box.
            childrenJSON.forEachIndexed { index, _ ->
                val childObject = JsonParser.getObjectAt(childrenJSON, index)
                if (childObject != null) {
                    // The child's constructor, including all of its own children, finishes before
                    // the child is added here, so this box's children list grows only after a
                    // whole subtree exists.
                    val child = BoxFactory.createBox(parameters.sceneInstance, this, childObject)
                    // The extension is chosen by the parent's createExtension override, not by the
                    // child's own class.
                    child.extension = createExtension(child, childObject)
                    addChild(child)
                    // TEXTAREA/TEXTFIELD and REPLICATOR children set their flags directly; any
                    // other child passes on a replicator only if its own hasReplicatorChild flag
                    // is already set.
                    when (child.type) {
                        JGOBoxType.REPLICATOR -> hasReplicatorChild = true
                        JGOBoxType.TEXTAREA, JGOBoxType.TEXTFIELD -> hasTextInputChild = true
                        else -> {
                            if (child.hasReplicatorChild) {
                                hasReplicatorChild = true
                            }
                        }
                    }
                }
            }
        }
        // Because each child registers itself at the end of its own constructor, children are
        // registered with the scene before their parent.
        this.scene.registerBox(this)
    }

    //region Scene

    open val parentScene: SceneInstance?
        get() = null

    open fun createExtension(childBox: JGOBox, childJsonObj: JSONObject): AttributeHolder? = null

    /**
     * Walks the tree, registering or unregistering event-driven boxes with SceneNavigator or the
     * timer manager according to whether they are visible in the hierarchy.
     */
    fun updateListenerRegistration() {
        if(isEventDriven) {
            // PULL counts as event-driven but has no branch here, so a PULL box falls into the
            // empty else and nothing happens for it.
            when(type) {
                // The update goes to the scene's root box, whose helpers look at the root's direct
                // children, not at this box's siblings.
                JGOBoxType.SHAKE -> scene.rootBox.updateShakeListener()
                JGOBoxType.HW_BTN -> scene.rootBox.updateHwBtnListener()
                JGOBoxType.SWIPE -> scene.rootBox.updateSwipeListener()
                JGOBoxType.TIMER -> {
                    if(isVisibleInHierarchy) {
                        // The cast assumes every TIMER box is a TimerBox. The scheduler follows
                        // visibility through the whole ancestry, not only this box's own flag.
                        scene.sceneLoader.boxManager.addOrRestartTimer(this as TimerBox)
                    } else {
                        scene.sceneLoader.boxManager.removeTimerFor(this as TimerBox)
                    }
                }

                else -> {} // Any other type of JGOBox does not handle events.
            }
        } else {
            /*
            * A box without children hands the update over to the root box
            * of its parent scene, if there is one.
            */
            if (children.size == 0) {
                // In the base class parentScene is null, so a leaf box that is not event-driven
                // does nothing here; only subclasses that return a scene hand the update on to
                // that scene's root box.
                parentScene?.rootBox?.updateListenerRegistration()
                return
            } else {
                // This box first refreshes the shake, hardware-button and swipe boxes among its
                // direct children (swipe may come from an ancestor), then recurses into every
                // child, including the event-driven ones.
                updateShakeListener()
                updateHwBtnListener()
                updateSwipeListener()
                synchronized(children) {
                    children.forEach { child -> child.updateListenerRegistration() }
                }
            }
        }
    }

    /**
     * getShakeBox takes the first SHAKE child among direct children only; a box with no children
     * returns null and leaves SceneNavigator untouched.
     */
    private fun updateShakeListener() {
        // Registers the shake box while it is visible in the hierarchy, unregisters it otherwise.
        getShakeBox()?.let {
            if (it.isVisibleInHierarchy) {
                SceneNavigator.getInstance().setShakeBox(it)
            } else {
                SceneNavigator.getInstance().clearShakeBox(it)
            }
        }
    }

    /**
     * Like updateShakeListener, this only considers the first HW_BTN box among the direct
     * children.
     */
    private fun updateHwBtnListener() {
        // Registers the hardware button box while it is visible in the hierarchy, unregisters it otherwise.
        getHwBtnBox()?.let {
            if (it.isVisibleInHierarchy) {
                SceneNavigator.getInstance().setHwButtonBox(it)
            } else {
                SceneNavigator.getInstance().clearHwButtonBox(it)
            }
        }
    }

    /**
     * findSwipeBox may return a swipe box owned by an ancestor, so a child can register or
     * unregister a swipe box that belongs higher up the tree.
     */
    private fun updateSwipeListener() {
        // Registers the nearest swipe box while it is visible in the hierarchy, unregisters it otherwise.
        findSwipeBox()?.let {
            if (it.isVisibleInHierarchy) {
                SceneNavigator.getInstance().addSwipeBox(it)
            } else {
                SceneNavigator.getInstance().removeSwipeBox(it)
            }
        }
    }

    //endregion

    //region Lifecycle

    fun pause() {
        // Only descendants are handled; this box's own type hook is not run, so a replicator or
        // webview reaches its hook only through its parent.
        pauseChildren()
    }

    private fun pauseChildren() {
        synchronized(children) {
            children.forEach { child ->
                when (child.type) {
                    // The casts depend on REPLICATOR boxes being JGOReplicatorBox and WEBVIEW
                    // boxes being WebViewBox.
                    JGOBoxType.REPLICATOR -> (child as JGOReplicatorBox).reportDuration()
                    JGOBoxType.WEBVIEW -> {
                        (child as WebViewBox).reportViewTime()
                        (child.view)?.let {
                            if (it is JGOWebView) {
                                it.onPause()
                                Log.e(TAG, "...pauseWebview()")
                            }
                        }
                    }
                    else -> {
                    }
                }
                // Recursion runs while this list's lock is still held, so the locks are taken
                // top-down from the root to the leaves.
                child.pauseChildren()
            }
        }
    }

    fun resume() {
        resumeChildren();
    }

    /**
     * Mirrors pauseChildren: replicators restart their timer, webviews reset their load time and
     * resume a bound JGOWebView, then the walk recurses.
     */
    private fun resumeChildren() {
        synchronized(children) {
            children.forEach { child ->
                if (child.type == JGOBoxType.REPLICATOR) {
                    (child as JGOReplicatorBox).resetTimer()
                } else if (child.type == JGOBoxType.WEBVIEW) {
                    (child as WebViewBox).resetLoadTime()
                    (child.view)?.let {
                        if (it is JGOWebView) {
                            it.onResume()
                        }
                    }
                }
                child.resumeChildren()
            }
        }
    }

    //endregion

    //region Attributes

    protected open fun findAttribute(attrKey: JGONodeAttributeKey): ParamValueReader? {
        //region Bounds accessor
        val boundsAccessor = bounds.getAttribute(attrKey)
        // Bounds keys are resolved first; if bounds.getAttribute returns an accessor, none of the
        // later category checks run.
        if (boundsAccessor != null) {
            return boundsAccessor
        }
        //endregion
        //region Insets accessor
        if(JGONodeAttributeKey.isMargin(attrKey)) {
            // Each category predicate returns that group's accessor, even if the group gives back
            // null, so a margin, padding, border or rounded-corner key never reaches the
            // extension.
            return margin.getAttributeWrapper(attrKey)
        }
        //endregion
        //region Padding accessor
        if(JGONodeAttributeKey.isPadding(attrKey)) {
            return padding.getPaddingAttribute(attrKey)
        }
        //endregion
        // region Border accessor
        if(JGONodeAttributeKey.isBorder(attrKey)) {
            return effects.getBorderParam(attrKey)
        }
        //endregion
        // region Scroll accessor
        if(JGONodeAttributeKey.isRoundedCorner(attrKey)) {
            return scroll.getRoundedCornerAttribute(attrKey)
        }
        //endregion
        return when (attrKey) {
            // In the base class IS_ENV is always false and IS_ROOTBOX is computed on each call;
            // keys not listed in this when go to the extension, or yield null when there is none.
            JGONodeAttributeKey.BOX_IS_ENV -> ConstantParam(false)
            JGONodeAttributeKey.BOX_IS_ROOTBOX -> ConstantParam(isRootBox)
            JGONodeAttributeKey.BOX_OPACITY -> opacityAttr
            JGONodeAttributeKey.BOX_VISIBLE -> visibleAttr
            // The max-extent attributes are wrapped in NodeAttrParam, while most other keys return
            // the attribute object itself.
            JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_X -> NodeAttrParam(maxChildExtentXAttr)
            JGONodeAttributeKey.BOX_CONSTRAINTS_MAX_CHILD_EXTENT_Y -> NodeAttrParam(maxChildExtentYAttr)
            JGONodeAttributeKey.BOX_BG_COLOR -> bgColorAttr
            JGONodeAttributeKey.BOX_FG_COLOR -> fgColorAttr
            // Reads pass through NonNegativeDoubleConverter, so a stored blur of -3 reads as 0.0
            // while the attribute still holds -3.
            JGONodeAttributeKey.BOX_BLUR -> ConvertedAttribute(blurAttr, NonNegativeDoubleConverter)
            JGONodeAttributeKey.BOX_SCROLL_X -> scrollXAttr
            JGONodeAttributeKey.BOX_SCROLL_Y -> scrollYAttr
            JGONodeAttributeKey.BOX_PRESS_CONFIRMATION -> pressConfirmAttr
            JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_MESSAGE -> pressConfirmMessageAttr
            JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_NO_LABEL -> pressConfirmNoLabelAttr
            JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_YES_LABEL -> pressConfirmYesLabelAttr
            JGONodeAttributeKey.REPLICATORBOX_REPLICANT_DATA -> replicantDataAttr
            JGONodeAttributeKey.REPLICATORBOX_REPLICANT_INDEX -> replicantIndexAttr
            JGONodeAttributeKey.USERINTERACTION_PRESSABLE -> pressableAttr
            JGONodeAttributeKey.USERINTERACTION_SCROLLABLE -> scrollableAttr
            JGONodeAttributeKey.USERINTERACTION_SCROLL_DIRECTION -> scrollDirectionAttr
            else -> extension?.getAttribute(attrKey);
        }
    }

    /**
     * Returns null both for an unknown key and for an accessor whose value reads as null; callers
     * cannot tell the two apart.
     */
    fun getAttrValue(attrKey: JGONodeAttributeKey, context: ParseContext): Any? {
        return findAttribute(attrKey)?.read(context)
    }

    open fun setAttributeValue(attrKey: JGONodeAttributeKey, o: Any?) {
        // Writes after destroy are dropped silently.
        if(isDestroyed) { return }

        // Routing follows the same category order as findAttribute, except that bounds keys are
        // chosen by isBounds instead of by trying bounds.getAttribute.
        if(JGONodeAttributeKey.isBounds(attrKey)) {
            bounds.setAttribute(attrKey, o)
        }
        else if(JGONodeAttributeKey.isMargin(attrKey)) {
            margin.applyAttribute(attrKey, o)
        }
        else if(JGONodeAttributeKey.isPadding(attrKey)) {
            padding.setPaddingAttribute(attrKey, o)
        }
        else if(JGONodeAttributeKey.isBorder(attrKey)) {
            effects.applyBorderValue(attrKey, o)
        }
        else if(JGONodeAttributeKey.isRoundedCorner(attrKey)) {
            scroll.setRoundedCornerAttribute(attrKey, o)
        }
        else if(JGONodeAttributeKey.isExtensionKey(attrKey)) {
            // Keys that isExtensionKey recognises are dropped here; only unlisted keys that are
            // not extension keys reach extension.setAttribute in the else branch.
            return // ignore
        }
        else {
            when (attrKey) {
                JGONodeAttributeKey.BOX_BG_COLOR -> bgColorAttr.assignValue(o)
                JGONodeAttributeKey.BOX_FG_COLOR -> fgColorAttr.assignValue(o)
                JGONodeAttributeKey.BOX_BLUR -> blurAttr.assignValue(o)
                // IS_ROOTBOX and IS_ENV are read-only; findAttribute derives them rather than
                // storing them.
                JGONodeAttributeKey.BOX_IS_ROOTBOX -> {} // Do nothing
                JGONodeAttributeKey.BOX_IS_ENV -> {} // Do nothing
                JGONodeAttributeKey.BOX_OPACITY -> opacityAttr.assignValue(o)
                JGONodeAttributeKey.BOX_VISIBLE -> visibleAttr.assignValue(o)
                JGONodeAttributeKey.USERINTERACTION_PRESSABLE -> pressableAttr.assignValue(o)
                JGONodeAttributeKey.USERINTERACTION_SCROLLABLE -> scrollableAttr.assignValue(o)
                JGONodeAttributeKey.USERINTERACTION_SCROLL_DIRECTION -> scrollDirectionAttr.assignValue(o)
                JGONodeAttributeKey.BOX_PRESS_CONFIRMATION -> pressConfirmAttr.assignValue(o)
                JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_MESSAGE -> pressConfirmMessageAttr.assignValue(o)
                JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_NO_LABEL -> pressConfirmNoLabelAttr.assignValue(o)
                JGONodeAttributeKey.BOX_PRESS_CONFIRMATION_YES_LABEL -> pressConfirmYesLabelAttr.assignValue(o)
                JGONodeAttributeKey.BOX_SCROLL_X -> scrollXAttr.assignValue(o)
                JGONodeAttributeKey.BOX_SCROLL_Y -> scrollYAttr.assignValue(o)
                JGONodeAttributeKey.REPLICATORBOX_REPLICANT_DATA -> replicantDataAttr.assignValue(o)
                JGONodeAttributeKey.REPLICATORBOX_REPLICANT_INDEX -> replicantIndexAttr.assignValue(o)
                else -> {
                    // This also catches the max-extent keys, so they cannot be written through
                    // this method; they change only through the extent tracking.
                    extension?.setAttribute(attrKey, o)
                }
            }
        }
    }

    /**
     * Every value is coerced with ValueConverter.asInt before it is applied. The return value
     * tells the caller whether the key was a layout key handled here.
     */
    fun applyLayoutValue(mObservableKey: JGONodeAttributeKey, o: Any?) : Boolean {
        // There is no isDestroyed guard here, unlike setAttributeValue. For a key outside the
        // twelve bounds, margin and padding keys, for example BOX_OPACITY, it returns false and
        // changes nothing.
        when(mObservableKey) {
            // Top and left are set straight on their bounds properties, while width and height go
            // through the bounds setters.
            JGONodeAttributeKey.BOX_BOUNDS_TOP -> bounds.top.setValue(ValueConverter.asInt(o))
            JGONodeAttributeKey.BOX_BOUNDS_LEFT -> bounds.left.setValue(ValueConverter.asInt(o))
            JGONodeAttributeKey.BOX_BOUNDS_WIDTH -> bounds.setWidth(ValueConverter.asInt(o))
            JGONodeAttributeKey.BOX_BOUNDS_HEIGHT -> bounds.setHeight(ValueConverter.asInt(o))
            JGONodeAttributeKey.BOX_MARGIN_TOP -> margin.setTop(ValueConverter.asInt(o))
            JGONodeAttributeKey.BOX_MARGIN_LEFT -> margin.setLeft(ValueConverter.asInt(o))
            JGONodeAttributeKey.BOX_MARGIN_RIGHT -> margin.setRight(ValueConverter.asInt(o))
            JGONodeAttributeKey.BOX_MARGIN_BOTTOM -> margin.setBottom(ValueConverter.asInt(o))
            JGONodeAttributeKey.BOX_PADDING_TOP -> padding.paddingTop = ValueConverter.asInt(o)
            JGONodeAttributeKey.BOX_PADDING_LEFT -> padding.paddingLeft = ValueConverter.asInt(o)
            JGONodeAttributeKey.BOX_PADDING_RIGHT -> padding.paddingRight = ValueConverter.asInt(o)
            JGONodeAttributeKey.BOX_PADDING_BOTTOM -> padding.paddingBottom = ValueConverter.asInt(o)
            else -> return false
        }
        return true
    }

    //endregion

    open fun isScene(): Boolean = false
    /**
     * Five types count as event-driven. This decides which branch updateListenerRegistration
     * takes.
     */
    val isEventDriven get(): Boolean = when(type) {
        JGOBoxType.SWIPE,
        JGOBoxType.SHAKE,
        JGOBoxType.HW_BTN,
        JGOBoxType.PULL,
        JGOBoxType.TIMER -> true

        else -> false
    }

    val isNotEventDriven: Boolean get() = !isEventDriven


    //region Child management

    fun addChild(aBox: JGOBox) {
        // There is no duplicate or parent check, so adding the same box twice lists it twice.
        children.add(aBox)
    }

    fun findChildByName(name: String): JGOBox? {
        // The size check runs without the lock as a quick exit; the search itself runs under it.
        if (children.size == 0) {
            return null
        }

        synchronized(children) {
            children.forEachIndexed { _, jgoBox ->
                if (JsonEquality.equalsCaseSensitive(jgoBox.name, name, true)) {
                    return jgoBox
                }
            }
        }
        return null
    }

    /**
     * Enqueues a bounds adjustment for this box and, recursively, for its children.
     */
    fun notifyAppeared() {
        // A destroyed box queues nothing and does not walk its subtree.
        if (isDestroyed) { return }

        // The box queues itself before recursing, so AdjustBoundsActions are queued parent-first
        // in tree order.
        ActionQueue.instance.enqueue(AdjustBoundsAction(this))

        // A scene box forwards to its parent scene's root box instead of walking its own children,
        // and skips that root if it is destroyed.
        if (this.isScene()) {
            parentScene?.let { scene ->
                if(!scene.rootBox.isDestroyed) {
                    scene.rootBox.notifyAppeared()
                }
            }
        }
        else if (children.size > 0) {
            synchronized(children) {
                children.forEach {
                    if(!it.isDestroyed) {
                        it.notifyAppeared()
                    }
                }
            }
        }
    }

    fun findSwipeBox(): SwipeBox? {
        // Only direct children are checked here; if none is a SWIPE box, the search moves up to
        // the parent, so the nearest swipe box among this box's or an ancestor's direct children
        // wins.
        if (children.size > 0) {
            synchronized(children) {
                children.forEach { child ->
                    if (child.type == JGOBoxType.SWIPE) {
                        return child as SwipeBox
                    }
                }
            }
        }
        return parentBox?.findSwipeBox()
    }

    //endregion
    private fun updateMaxExtentX(extentX: Int, fromBox: JGOBox) {
        // Keeps maxChildExtentXAttr equal to the largest extentX among the children. Example: the
        // current max is 200 from box A and A shrinks to 120; the children scan finds B at 150, so
        // B becomes the max child with 150. If no child beats 120, A stays the max child with 120.
        if(isDestroyed) { return }
        var childBox = fromBox
        var newExtent = extentX
        val currentExtent = maxChildExtentXAttr.intValue
        // Any larger value wins at once, whichever child reported it, without a scan.
        if (newExtent > currentExtent) {
            maxExtentXChild = childBox
            maxChildExtentXAttr.setValue(newExtent)
            // Only an auto width grows with its children, so it is re-applied as soon as the max
            // rises.
            if(bounds.width.isAuto) { bounds.applyWidth() }
        } else if (childBox == maxExtentXChild && newExtent < currentExtent) {
            // This is the old maxExtent box, and it is shrinking.  We need to scan for the new winner to know from whence to anti-grow.
            if (children.size > 0) {
                // Children are read through bounds.extentX, so the reporting child's own current
                // value takes part in the scan.
                synchronized(children) {
                    children.forEach {
                        val extent = it.bounds.extentX.intValue
                        if (extent > newExtent) {
                            newExtent = extent
                            childBox = it
                        }
                    }
                }
            }
            // If a smaller value comes from a child that is not the max child, neither branch runs
            // and the recorded maximum stays as it was.
            maxExtentXChild = childBox
            maxChildExtentXAttr.setValue(newExtent)
        }

    }

    private fun updateMaxExtentY(extentY: Int, fromBox: JGOBox) {
        if(isDestroyed) { return }
        var childBox = fromBox
        var newExtent = extentY
        // Reads the same value as maxChildExtentYAttr.intValue, through the maxChildExtentY
        // property.
        val currentExtent = maxChildExtentY
        if (newExtent > currentExtent) {
            // New max y extent
            maxExtentYChild = childBox
            // Unlike the X path, a growing max here does not re-apply any bounds dimension.
            maxChildExtentYAttr.setValue(newExtent)
        } else if (childBox == maxExtentYChild && newExtent < currentExtent) {
            // This is the old max extent box; it's shrinking.  Find the new winner.
            if (children.size > 0) {
                synchronized(children) {
                    children.forEach {
                        val extent = it.bounds.extentY.intValue
                        if (extent > newExtent) {
                            newExtent = extent
                            childBox = it
                        }
                    }
                }
            }
            maxExtentYChild = childBox
            // childBox starts from the non-null fromBox and is only replaced by children, so at
            // this point it is set to a box.
            if(maxExtentYChild != null) {
                maxChildExtentYAttr.setValue(newExtent)
            }
        }
    }

    /**
     * Invoked when a child box's extent value changes
     */
    fun onExtentChanged(attr: JGONodeAttribute) {
        when (attr.key) {
            // attr.node is cast to JGOBox: the attribute is expected to belong to a child box, and
            // that child is what the max tracking records.
            JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_X -> updateMaxExtentX(attr.intValue, attr.node as JGOBox)
            JGONodeAttributeKey.BOX_CONSTRAINTS_EXTENT_Y -> updateMaxExtentY(attr.intValue, attr.node as JGOBox)
            else -> {}
        }
    }

    /**
     * In the base class this only recurses; subclasses override it to add their own invalidation
     * and can call super to keep the walk.
     */
    open protected fun invalidateSubtree() {
        synchronized(children) {
            children.forEach { it.invalidateSubtree() }
        }
    }

    //region Interactions
    val isPressable: Boolean get() = ValueConverter.asBooleanOrFalse(this.pressableAttr.value)
    /**
     * Values that ValueConverter cannot read as a boolean count as false.
     */
    val isScrollable: Boolean get() = ValueConverter.asBooleanOrFalse(this.scrollableAttr.value)
    val isPressConfirmation: Boolean get() = ValueConverter.asBooleanOrFalse(this.pressConfirmAttr.value)

    /**
     * Reads the attribute value through ValueConverter.asDouble; setScrollX and setScrollY below
     * write a Double back with setValue.
     */
    val scrollX: Double get() = ValueConverter.asDouble(this.scrollXAttr.value)
    val scrollY: Double get() = ValueConverter.asDouble(this.scrollYAttr.value)

    fun setScrollX(value: Double) { this.scrollXAttr.setValue(value) }
    fun setScrollY(value: Double) { this.scrollYAttr.setValue(value) }
    //endregion

    //region Box Animation
    /** Opacity for this box's containing view */
    var opacity: Double
        get() = ValueConverter.asDouble(opacityAttr.value)
        set(value) { opacityAttr.setValue(value) }

    /**
     * The three confirmation texts are read through ValueConverter.asString, so a value that does
     * not convert gives null.
     */
    val pressConfirmationMessage: String? get() = ValueConverter.asString(pressConfirmMessageAttr.value)
    val pressConfirmationYesLabel: String? get() = ValueConverter.asString(pressConfirmYesLabelAttr.value)
    val pressConfirmationNoLabel: String? get() = ValueConverter.asString(pressConfirmNoLabelAttr.value)
    //endregion

    /** valid types: vertical, horizontal, and undefined */
    val scrollDirection: ScrollDirection get() {
        // Example: scrollable with "vertical" gives VERTICAL; "Vertical", null or any other string
        // gives AUTO, because the match is exact and case-sensitive.
        if(!isScrollable) { return ScrollDirection.NONE }
        return when(ValueConverter.asString(scrollDirectionAttr.value)) {
            "vertical" -> ScrollDirection.VERTICAL
            "horizontal" -> ScrollDirection.HORIZONTAL
            else -> ScrollDirection.AUTO
        }
    }

    //region Layout

    /**
     * Resets the maximum child extents
     */
    fun resetMaxExtents() {
        // After a reset both maxima are 0, so the next positive extent from any child becomes the
        // new maximum.
        maxExtentXChild = null
        maxExtentYChild = null
        maxChildExtentXAttr.setValue(0)
        maxChildExtentYAttr.setValue(0)
    }
    //endregion

    //region Misc
    var maxExtentXChild: JGOBox? = null
    val maxChildExtentX: Int get() = maxChildExtentXAttr.intValue
    var maxExtentYChild: JGOBox? = null
    val maxChildExtentY: Int get() = maxChildExtentYAttr.intValue

    /**
     * The base class walks up to the root, which yields false; a subclass override anywhere in the
     * ancestry decides the result for all boxes below it.
     */
    open val isHidden: Boolean get() = parentBox?.isHidden ?: false
    val isRootBox: Boolean get() = parentBox == null
    //endregion

    //region Stales

    @Synchronized
    override fun destroy() {
        // Once isDestroyed is true, a second call returns at once, so teardown steps run only once
        // per box.
        if(isDestroyed) { return }
        super.destroy()
        // The view binding is released before the box is removed from the scene and from the data
        // store's observers.
        viewHolder?.unbind()
        viewHolder = null
        scene.unregisterBox(this)
        extraBoxes.clear()
        scene.dataStore.unobserveBox(this)
        // References to other boxes are cleared so a destroyed box does not point at live ones.
        maxExtentXChild = null
        maxExtentYChild = null
        linkedBox = null
        // Children are destroyed outside the lock, on a copy of the list
        val childList = synchronized(children) {
            // The copy lets the loop run without holding the list lock, and the loop does not see
            // changes made to the list while children tear down.
            ArrayList(children)
        }
        if (childList.size > 0) {
            childList.forEach {
                // Each child runs its own synchronized destroy, so the whole subtree is torn down
                // depth-first.
                it.destroy()
            }
        }
        // The list is emptied only after every child has been destroyed.
        children.clear()
    }

    override fun toString(): String {
        // Gives, for example, "<type json value>(name=BOX3, id=null, hash=1b6d3586)"; the hash
        // part is the identity-style hashCode in hex.
        return "${(type.jsonValue)}(name=${name}, id=${boxId}, hash=${Integer.toHexString(hashCode())})"
    }
    //endregion

    //region Conveniences
    fun evaluateVisible(context: ParseContext): Boolean {
        // Reads the raw value without conversion. Examples: null gives false, 0L gives false, -1L
        // gives true, -1.0 gives false, 0.5 gives true, "" gives false, "FALSE" gives false, "no"
        // gives true, and any other object gives true.
        return when(val value = visibleAttr.getUnconvertedValue(context)) {
            null -> false
            is Boolean -> value
            is Long -> value != 0L
            is Int -> !value.equals(0)
            is Double -> value > 0
            is String -> value.isNotEmpty() && !value.equals("false", true)
            else -> true
        }
    }

    /**
     * Uses ParseContext.EMPTY, so only context-free evaluation is reflected in this value.
     */
    val isVisible get() = evaluateVisible(ParseContext.EMPTY)
    /**
     * A null box ends the recursion as visible, so the root's ancestry counts as visible.
     */
    private fun isChainVisible(box: JGOBox?): Boolean { return (box == null) || (box.isVisible && isChainVisible(box.parentBox)) }
    /**
     * True only when this box and every ancestor up to the root evaluate as visible.
     */
    val isVisibleInHierarchy: Boolean get() { return isVisible && isChainVisible(parentBox) }

    fun getBgColorValue(): String? {
        return ValueConverter.asString(bgColorAttr.value)
    }

    /**
     * The flag is checked first. A leaf with no children asks its parent scene's root box instead,
     * which gives false in the base class because parentScene is null.
     */
    fun hasReplicatorDescendant(): Boolean {
        if(hasReplicatorChild) { return true }
        if (children.size == 0) {
            return parentScene?.let {
                val intrinsicParentSelf = it.rootBox
                return@let intrinsicParentSelf.hasReplicatorDescendant()
            } ?: false
        } else {
            return synchronized(children) {
                children.any { it.hasReplicatorDescendant() }
            }
        }
    }

    fun hasTextInputDescendant(): Boolean {
        // A leaf gives false at once; otherwise the direct-child flag answers before the recursive
        // search runs.
        if (children.size == 0) {
            return false
        } else if(hasTextInputChild) {
            return true
        }
        else {
            return synchronized(children) {
                children.any { it.hasTextInputDescendant() }
            }
        }
    }

    fun hasSwipeBox(): Boolean {
        // Goes through the cached swipeBox, so only a SWIPE direct child that existed when
        // swipeBox was first read counts.
        return swipeBox != null
    }

    val replicantRoot : JGOBox? get() {
        // The nearest box, itself included, whose JSON carried "replicantData" is the root; null
        // when no such box exists up to the root.
        if(replicantDataPresent) { return this }
        return parentBox?.replicantRoot
    }

    /**
     * The raw stored value of this box's own replicantData attribute; it does not search ancestors
     * as replicantRoot does.
     */
    val replicantData : Any? get() = replicantDataAttr.value

    /**
     * bgColor after resolving "inherited" up the ancestry chain
     */
    fun resolveBgColor(): String {
        val bgColor = getBgColorValue()
        return when {
            // Empty or missing gives "#00000000", a fully transparent color in ARGB form.
            bgColor == null || bgColor.isEmpty() -> "#00000000"
            // "inherited" in any case climbs the tree. Example: child "inherited", parent
            // "Inherited", grandparent "#FF0000" gives "#FF0000"; a root set to "inherited" gives
            // the transparent default.
            bgColor.equals("inherited", ignoreCase = true) -> parentBox?.resolveBgColor() ?: "#00000000"
            else -> bgColor
        }
    }

    fun resolveFgColor(): String {
        // If the attribute's node is already destroyed, the default is returned without reading
        // the value.
        if (fgColorAttr.node?.isDestroyed == true) { return "#000000" } // default color
        val fgColor = ValueConverter.asString(fgColorAttr.value)
        return when {
            // Works like resolveBgColor, but the default is opaque black instead of transparent.
            fgColor == null || fgColor.isEmpty() -> "#000000" // default color
            fgColor.equals("inherited", ignoreCase = true) -> {
                // "Inherited" pulls from parent else root defaults to black
                parentBox?.resolveFgColor() ?: "#000000"
            }
            else -> fgColor
        }
    }

    /**
     * Resolves the parent's width, following "auto" widths up the ancestry chain.
     */
    fun resolveIntValue(context: ParseContext): Int {
        // A destroyed box skips the parent lookup and falls straight back to the data store width.
        if (!isDestroyed) {
            val p = parentBox
            if (p != null) {
                val attribute = p.bounds.width
                // Example: parent width auto and grandparent 320 gives 320. If every ancestor up
                // to the root is auto, the root's call returns scene.dataStore.boxWidth.
                return if (attribute.isAuto) p.resolveIntValue(context) else ValueConverter.asInt(attribute.read(context))
            }
        }
        return scene.dataStore.boxWidth
    }

    /**
     * Bounds are resolved first, then margins, then paddings.
     */
    fun resolveAll() {
        bounds.resolveDimensions()
        margin.applyAll()
        padding.resolvePaddings()
    }

    //endregion

    //region Android Extensions

    fun setViewHolder(viewHolder: BoxViewBinding<*, *>?) {
        // Passing null detaches the binding without unbinding it; destroy is the path that calls
        // unbind.
        this.viewHolder = viewHolder
    }
    //endregion

    open fun isLoaded(): Boolean {
        // True only while the box is alive and its border has been set.
        return (!isDestroyed && effects.isBorderSet());
    }

    /**
     * Invoked when one of this box's attributes changes.
     */
    open fun onAttributeChanged(attr: JGONodeAttribute) {
        // Bounds see every attribute change first, whatever its key.
        bounds.onAttributeChanged(attr)

        if (attr.key === JGONodeAttributeKey.BOX_VISIBLE) {
            val isVisible = isVisible
            val viewHolder = viewHolder
            // The new visibility is compared with the layout view's current state before the UI
            // applier below is queued; with no view holder this is false.
            val visibilityChanged = viewHolder?.let { isVisible != (it.layoutView.visibility == View.VISIBLE) } == true
            // Listener registration is refreshed on every BOX_VISIBLE change, even when the view's
            // visibility already matches.
            updateListenerRegistration()
            if (visibilityChanged) {
                // Dimensions are re-applied and the subtree invalidated only when the shown state
                // is about to change.
                bounds.applyDimensions()
                invalidateSubtree()
            }
        }

        // Every attribute change, visibility included, queues a UI applier for this box.
        ActionQueue.instance.addUiTask(ApplierGroup(this, attr))
    }

    fun getTimerBoxes(): List<TimerBox> {
        // Only direct TIMER children are returned, each cast to TimerBox; the result is a new list
        // taken under the lock.
        return synchronized(children) { children.filter { it.type == JGOBoxType.TIMER }.map { it as TimerBox } }
    }
    fun getHwBtnBox(): HardwareButtonBox? {
        if (children.size == 0) { return null }
        // Returns the first HW_BTN direct child; the empty check skips taking the lock.
        // getShakeBox and getPullBox below work the same way for their types.
        return synchronized(children) { children.firstOrNull { it.type == JGOBoxType.HW_BTN } } as HardwareButtonBox?
    }
    fun getShakeBox(): ShakeBox? {
        if (children.size == 0) { return null }
        return synchronized(children) { children.firstOrNull { it.type == JGOBoxType.SHAKE } } as ShakeBox?
    }
    fun getPullBox(): PullBox? {
        if (children.size == 0) { return null }
        return synchronized(children) { children.firstOrNull { it.type == JGOBoxType.PULL } } as PullBox?
    }

    /**
     * Clamps negatives to zero. Example: -2.5 gives 0.0 and 4.0 gives 4.0; NaN is not below zero,
     * so it passes through unchanged.
     */
    object NonNegativeDoubleConverter : ConvertedAttribute.Transformer<Double> {
        override fun transform(value: Any?): Double {
            val doubleValue = ValueConverter.asDouble(value)
            return if (doubleValue < 0) 0.0 else doubleValue
        }
    }
}

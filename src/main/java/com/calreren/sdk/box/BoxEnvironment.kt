/*
 * Keeps the state that boxes are rendered against: environment variables, scene templates, image
 * sizes, scroll offsets, forms and stashed values, each in its own synchronized map inside a
 * replaceable EnvironmentData holder. initVariables seeds the built-in environment variables from
 * the platform, app, display, settings and property sources by calling
 * JGOVariable.createEnvVariable with this environment. Typed getters such as boxWidth read them
 * back through getVariable, which qualifies a bare name with the ENV source before looking it up.
 * createVariable builds scene or environment variables, and putVariable stores them under their
 * key. reset swaps in a fresh holder and clearAll empties the existing maps; both then run
 * initVariables again.
 */
package com.calreren.sdk.box

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.os.Build
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGOOrientationType
import com.calreren.sdk.infra.AppContext
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.Dimens
import com.calreren.sdk.infra.DeviceIdentifier
import com.calreren.sdk.infra.reportError
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.infra.ServiceContainer
import com.calreren.sdk.prefs.SettingsStore
import com.calreren.sdk.prefs.StateCache
import com.calreren.sdk.property.JGOProperty
import com.calreren.sdk.property.JGOPropertyManager
import com.calreren.sdk.util.ValueConverter
import com.calreren.sdk.util.NumberUtils.isNotMinValue
import com.calreren.sdk.refresh.VariableManager
import java.io.Serializable
import java.util.Collections
import kotlin.math.max

/**
 * Stores the current environment that the boxes are rendered into.
 */
class BoxEnvironment internal constructor(
    private val propertyManager: JGOPropertyManager?,
    private val appContext: AppContext,
    private val appDelegate: AppDelegate,
    private val uuid: DeviceIdentifier,
    private val display: Dimens,
    private val settings: SettingsStore
) {

    /**
     * reset replaces this whole holder, so a map reference taken earlier from a getter such as
     * imagesSize keeps pointing at the old map. clearAll empties the maps in place instead.
     */
    private var data = EnvironmentData()

    init {
        // With a null property manager nothing is subscribed. defineAppVariables and
        // defineSessionVariables still dereference propertyManager with !!, so initVariables needs
        // a non-null manager.
        propertyManager?.getPropertyChanges()?.subscribe(PropertyForwarder(this))
    }

    // region Properties ============================================================================
    val imagesSize: MutableMap<String, IntArray>
        get() = data.imagesSize

    /**
     * Like imagesSize above, these getters read through the current holder, so after reset they
     * return the new holder's maps.
     */
    val sceneTemplates: MutableMap<String, JGOSceneTemplate>
        get() = data.sceneTemplates

    val scrollData: MutableMap<String, DoubleArray>
        get() = data.scrollData

    val unusedVariables: MutableMap<String, Serializable>
        get() = data.unusedVariables

    val variables: MutableMap<String, JGOVariable>
        get() = data.variables
    // endregion

    private val sessionStore: StateCache
        get() = ServiceContainer.container.stateCache

    /**
     * Resolved from ServiceContainer on every access rather than captured at construction.
     */
    private val dataModel: SceneNavigator
        get() = ServiceContainer.container.sceneNavigator

    private val variableBinder: VariableManager
        get() = ServiceContainer.container.variableManager

    /**
     * These read back the built-in variables by their bare name. getVariable adds the ENV
     * qualification, so a scene variable that happens to be called "height" is never picked up
     * here.
     */
    val boxHeight: Int get() = ValueConverter.asInt(getVariableValue("height"))
    val boxLeft: Int get() = ValueConverter.asInt(getVariableValue("left"))
    val boxTop: Int get() = ValueConverter.asInt(getVariableValue("top"))
    val boxWidth: Int get() = ValueConverter.asInt(getVariableValue("width"))
    val buildVersion: String? get() = ValueConverter.asString(getVariableValue("buildVersion"))

    /**
     * Expects a key that is already qualified, unlike getVariable, which qualifies the name
     * itself. Null or empty gives null.
     */
    fun getVariableByKey(key: String?): JGOVariable? {
        return if (key.isNullOrEmpty()) null else data.variables[key]
    }

    val platform: String? get() = ValueConverter.asString(getVariableValue("platform"))
    val platformVersion: String? get() = ValueConverter.asString(getVariableValue("platformVersion"))

    /**
     * Seeded from the settings flag as it stands when initVariables runs. Nothing here refreshes
     * it later.
     */
    private fun defineLocationStatus() {
        JGOVariable.createEnvVariable("location_status", JGOVariable.VariableValueType.BOOLEAN,
            settings.isLocationEnabled, this)
    }

    /**
     * Flips the stored landscape state.
     */
    private fun toggleLandscape() {
        // updateOrientation recomputes width and height for the flipped flag, so all three
        // variables change together.
        updateOrientation(!isLandscape())
    }

    /**
     * Clears the account, property and location related environment variables and sets every
     * unread counter back to zero.
     */
    fun resetTransientVariables() {
        resetVariable(getVariable("accountnumber"))
        resetVariable(getVariable("patronId"))

        resetVariable(getVariable("property"))
        resetVariable(getVariable("in_fences"))
        resetVariable(getVariable("beacon_regions"))
        resetVariable(getVariable("in_beacon"))

        // A Collections.synchronizedMap must be locked by hand while it is iterated. The filter
        // matches on the variable's name, not on its map key.
        synchronized(data.variables) {
            data.variables.entries
                .filter { (_, value) -> value.name.endsWith("_unread_count") }
                .forEach { (_, value) -> value.setLastValue(0) }
        }
    }

    /**
     * asBooleanOrFalse turns a missing variable or a null value into false.
     */
    fun isCalrerenPlayer(): Boolean = ValueConverter.asBooleanOrFalse(getVariableValue("isCalrerenPlayer"))
    fun isLandscape(): Boolean = ValueConverter.asBooleanOrFalse(getVariableValue("isLandscape"))

    /**
     * Unlike clearAll, this drops the old maps instead of emptying them and never touches the
     * session store.
     */
    fun reset() {
        data = EnvironmentData()
        initVariables()
    }

    /**
     * Each define step builds its own variables. Within defineDisplayVariables, isWideMode reads
     * boxWidth, so width must be defined earlier in that method.
     */
    fun initVariables() {
        definePlatformVariables()
        defineAppVariables()
        defineDisplayVariables()
        defineLocationStatus()
        defineSessionVariables()
    }

    /**
     * Only the stashed values are cleared; variables, templates and other maps stay as they are.
     */
    fun clearUnusedVariables() {
        data.unusedVariables.clear()
    }

    /**
     * A null map is ignored. Entries with matching names are overwritten and all other entries are
     * kept.
     */
    fun putImagesSize(images: Map<String, IntArray>?) {
        if (images != null) {
            synchronized(data.imagesSize) {
                data.imagesSize.putAll(images)
            }
        }
    }

    fun putSceneTemplates(sceneTemplates: Map<String, JGOSceneTemplate>?) {
        if (sceneTemplates != null) {
            data.sceneTemplates.putAll(sceneTemplates)
        }
    }

    fun putScrollData(scrollData: Map<String, DoubleArray>?) {
        synchronized(data.scrollData) {
            if (scrollData != null) {
                data.scrollData.putAll(scrollData)
            }
        }
    }

    fun putUnusedVariables(variables: Map<String, Serializable>?) {
        synchronized(data.unusedVariables) {
            if (variables != null) {
                data.unusedVariables.putAll(variables)
            }
        }
    }

    /**
     * Entries replace existing ones key by key; nothing is removed.
     */
    fun putVariables(variables: Map<String, JGOVariable>) {
        if (variables.isNotEmpty()) {
            synchronized(data.variables) {
                for ((key, value) in variables) {
                    data.variables[key] = value
                }
            }
        }
    }

    /**
     * formId is non-null, so the check only catches "". An empty id misses in getForm and then
     * throws IllegalArgumentException instead of creating a form.
     */
    fun getOrCreateForm(formId: String): FormManager {
        return getForm(formId) ?: run {
            if (formId.isNullOrEmpty()) throw IllegalArgumentException("formId must be valid")
            val form = FormManager(formId)
            synchronized(data.forms) {
                data.forms[formId] = form
            }
            form
        }
    }

    fun getUnusedVariable(name: String?): Any? {
        if (name.isNullOrEmpty()) {
            return null
        }
        synchronized(data.unusedVariables) {
            return data.unusedVariables[name]
        }
    }

    /**
     * The name goes through UrlBuilder.resolveUrl before the lookup, while putImageSize and
     * getImageSize use the name as given. A size is therefore only found here when it was stored
     * under the resolved form.
     */
    @Synchronized
    fun hasImageSize(imgName: String?): Boolean {
        return !imgName.isNullOrBlank()
            && getImageSize(UrlBuilder.resolveUrl(imgName)) != null
    }

    /**
     * Returns false when no template is registered under name.
     */
    fun isSceneReady(name: String?): Boolean {
        return getSceneTemplate(name)?.isReadyToRender(ArrayList()) ?: false
    }

    /**
     * The removed form has its fields cleared, so anyone still holding that FormManager sees it
     * empty.
     */
    fun removeForm(formId: String) {
        if (formId.isEmpty()) return
        synchronized(data.forms) {
            data.forms.remove(formId)?.apply { clearFields() }
        }
    }

    fun removeSceneTemplate(name: String?) {
        if (!name.isNullOrEmpty()) {
            synchronized(data.sceneTemplates) {
                data.sceneTemplates.remove(name)
            }
        }
    }

    fun removeUnusedVariable(name: String?) {
        if (name.isNullOrEmpty()) {
            return
        }
        synchronized(data.unusedVariables) {
            data.unusedVariables.remove(name)
        }
    }

    /**
     * Checks the raw map key with no ENV qualification, so a bare env name such as "width" can be
     * false here while getVariable("width") finds the variable.
     */
    fun hasVariable(name: String?): Boolean {
        return !name.isNullOrEmpty() && data.variables.contains(name)
    }

    /**
     * The default argument keeps the current flag, so calling this with no argument only
     * recomputes width and height. The flag is negated for the screen-size calls, matching
     * defineDisplayVariables, and the pixel sizes are stored in dp.
     */
    fun updateOrientation(orientation: Boolean = isLandscape()) {
        val width = display.getScreenWidth(!orientation)
        val height = display.getScreenHeight(!orientation)

        setVariableValue("isLandscape", orientation)
        setVariableValue("width", Dimens.pxToDp(width.toFloat()))
        setVariableValue("height", Dimens.pxToDp(height.toFloat()))
    }

    /**
     * Bounds keys use the typed getters, and DEVICE_TOKEN reads the identifier directly. The
     * grouped ENV keys all return getVariableValue(valueKey), so valueKey, not attrKey, decides
     * which variable is read. Unlisted keys give null.
     */
    fun getAttribute(attrKey: JGONodeAttributeKey, valueKey: String?): Any? {
        val value: Any? = when (attrKey) {
            JGONodeAttributeKey.BOX_BOUNDS_TOP -> boxTop
            JGONodeAttributeKey.BOX_BOUNDS_LEFT -> boxLeft
            JGONodeAttributeKey.BOX_BOUNDS_WIDTH -> boxWidth
            JGONodeAttributeKey.BOX_BOUNDS_HEIGHT -> boxHeight
            JGONodeAttributeKey.ENV_VARIABLE_BUILD_VERSION -> buildVersion
            JGONodeAttributeKey.ENV_VARIABLE_IS_CALREREN_PLAYER -> isCalrerenPlayer()
            JGONodeAttributeKey.ENV_VARIABLE_PLATFORM -> platform
            JGONodeAttributeKey.ENV_VARIABLE_PLATFORM_VERSION -> platformVersion
            JGONodeAttributeKey.ENV_VARIABLE_DEVICE_TOKEN -> uuid.shortDeviceId
            JGONodeAttributeKey.ENV_VARIABLE_STATUSBAR_HEIGHT,
            JGONodeAttributeKey.ENV_VARIABLE_SCALING_FACTOR,
            JGONodeAttributeKey.ENV_VARIABLE_IS_LANDSCAPE,
            JGONodeAttributeKey.ENV_VARIABLE_IS_TABLET,
            JGONodeAttributeKey.ENV_VARIABLE_IS_WIDEMODE,
            JGONodeAttributeKey.ENV_VARIABLE_HOME_CONTENTID,
            JGONodeAttributeKey.ENV_VARIABLE_HOME_SCENEID,
            JGONodeAttributeKey.ENV_VARIABLE_ROOT_SCENEID,
            JGONodeAttributeKey.ENV_VARIABLE_START_CONTENTID,
            JGONodeAttributeKey.ENV_VARIABLE_START_SCENEID,
            JGONodeAttributeKey.ENV_VARIABLE_HEIGHT,
            JGONodeAttributeKey.ENV_VARIABLE_LEFT,
            JGONodeAttributeKey.ENV_VARIABLE_TOP,
            JGONodeAttributeKey.ENV_VARIABLE_WIDTH,
            JGONodeAttributeKey.ENV_VARIABLE_LOCATION_STATUS,
            JGONodeAttributeKey.ENV_VARIABLE_PUSH_SERVICE_ACCEPTED,
            JGONodeAttributeKey.ENV_VARIABLE_LOCATION_SERVICE_ACCEPTED,
            JGONodeAttributeKey.ENV_VARIABLE_CAMERA_SERVICE_ACCEPTED -> getVariableValue(valueKey)
            else -> null
        }

        // Int results that isNotMinValue rejects become null, so an unset bound reads as absent.
        // Other values, including Int zero, pass through unchanged.
        return when (value) {
            is Int -> if (value.isNotMinValue()) value else null
            else -> value
        }
    }

    /**
     * When the variable's string form is null or empty, the stashed unused value under the same
     * name is used instead.
     */
    fun getStringValue(name: String?): String? {
        return ValueConverter.asString(getVariableValue(name))
            .let { stringValue ->
                if (stringValue.isNullOrEmpty()) ValueConverter.asString(
                    getUnusedVariable(
                        name
                    )
                ) else stringValue
            }
    }

    fun getForm(formId: String?): FormManager? =
        if (formId.isNullOrEmpty()) null else data.forms[formId]

    fun getVariableValue(name: String?): Any? {
        return getVariable(name)?.value
    }

    /**
     * Locks this instance; putImageSize additionally locks the map itself.
     */
    @Synchronized
    fun getImageSize(imgName: String?): IntArray? {
        return if (imgName.isNullOrBlank()) null else data.imagesSize[imgName]
    }

    /**
     * A box that is destroyed, has no id or whose scene has no template id yields no key, and then
     * nothing is stored.
     */
    @Synchronized
    fun updateScrollData(box: JGOBox) {
        buildBoxKey(box)?.let { key ->
            val scrollX = box.scrollX
            val scrollY = box.scrollY

            synchronized(data.scrollData) {
                // An existing array is written in place, so arrays returned earlier by
                // getScrollData see the new offsets.
                var scrollDataForBox = data.scrollData[key]
                if (scrollDataForBox == null) {
                    scrollDataForBox = doubleArrayOf(scrollX, scrollY)
                } else {
                    scrollDataForBox[0] = scrollX
                    scrollDataForBox[1] = scrollY
                }
                data.scrollData[key] = scrollDataForBox
            }
        }
    }

    /**
     * Every variable drops this box as an observer, whether or not the box was observing it.
     */
    fun unobserveBox(box: JGOBox) {
        synchronized(data.variables) {
            data.variables.values.forEach { variable ->
                variable.removeObserver(box)
            }
        }
    }

    fun getSceneTemplate(id: String?): JGOSceneTemplate? {
        return if (id.isNullOrBlank()) null else data.sceneTemplates[id]
    }

    /**
     * Flips the orientation variables when the current orientation is the one the lock excludes.
     */
    fun lockOrientation(orientationLock: JGOOrientationType) {
        // Example: in landscape with OT_PORTRAIT the flag is false, so the state flips to
        // portrait. In portrait with OT_LANDSCAPE it flips to landscape. Any other lock leaves the
        // orientation alone.
        val shouldLockOrientation = if (isLandscape())
            orientationLock != JGOOrientationType.OT_PORTRAIT else
            orientationLock != JGOOrientationType.OT_LANDSCAPE

        if (!shouldLockOrientation) {
            this.toggleLandscape()
        }
    }

    /**
     * Both the default and the last value are cleared, so the variable has nothing to fall back
     * on.
     */
    private fun resetVariable(variable: JGOVariable?) {
        variable?.apply {
            setDefaultValue(null)
            setLastValue(null)
        }
    }

    /**
     * Each map is cleared under its own lock, one after another, so the six clears are not a
     * single atomic step. The maps themselves are kept.
     */
    @SuppressLint("UseSparseArrays")
    fun clearAll(resetSessionState: Boolean) {
        synchronized(data.sceneTemplates) {
            data.sceneTemplates.clear()
        }
        synchronized(data.variables) {
            data.variables.clear()
        }
        synchronized(data.unusedVariables) {
            data.unusedVariables.clear()
        }
        synchronized(data.forms) {
            data.forms.clear()
        }
        synchronized(data.imagesSize) {
            data.imagesSize.clear()
        }
        synchronized(data.scrollData) {
            data.scrollData.clear()
        }

        // onPause on the session store only runs when the caller asks for the session state to be
        // reset.
        if (resetSessionState) {
            sessionStore.onPause()
        }

        // Rebuilds the built-in variables that were just cleared.
        initVariables()
    }

    fun putSceneTemplate(sceneTemplateId: String, sceneTemplate: JGOSceneTemplate) =
        synchronized(data.sceneTemplates) {
            // When a different instance replaces an existing one, the new one takes over
            // lastRenderTime and the old one is destroyed. Putting the same instance again leaves
            // it untouched.
            data.sceneTemplates[sceneTemplateId]?.run {
                if (this !== sceneTemplate) {
                    sceneTemplate.lastRenderTime = this.lastRenderTime
                    destroy()
                }
            }
            data.sceneTemplates[sceneTemplateId] = sceneTemplate
        }

    /**
     * Qualifies with the ENV source and no content id, so only environment variables are found.
     * Scene variables need getVariableByKey with their own key.
     */
    fun getVariable(name: String?): JGOVariable? {
        return if (name.isNullOrBlank()) null else getVariableByKey(
            JGOVariable.qualifiedName(
                name,
                null,
                JGOVariable.VariableSource.ENV
            )
        )
    }

    /**
     * A name with no matching variable is silently ignored. special is passed through to
     * setLastValue.
     */
    fun setVariableValue(name: String?, value: Any?, special: Boolean = true) {
        getVariable(name)?.apply {
            setLastValue(value, special)
        }
    }

    /**
     * box is used as a variable name here. Example: a last value of 0 decremented gives max(-1, 0)
     * = 0, and 5 incremented gives 6. A null or non-integer last value leaves the variable
     * unchanged.
     */
    fun incrementVariable(box: String?, isDecrementing: Boolean) {
        getVariable(box)?.let { variable ->
            variable.lastValue?.let { lastValue ->
                val stateValue = ValueConverter.asInt(lastValue)
                if (stateValue != Int.MIN_VALUE) {
                    variable.setLastValue(
                        max(if (isDecrementing) stateValue - 1 else stateValue + 1, 0))
                }
            }
        }
    }

    /**
     * Compares first so an equal height causes no setLastValue call.
     */
    fun setStatusBarHeight(statusBarHeight: Int) {
        if (ValueConverter.asInt(getVariableValue("statusBarHeight")) != statusBarHeight) {
            setVariableValue("statusBarHeight", statusBarHeight)
        }
    }

    fun createVariable(
        variableName: String?,
        type: JGOVariable.VariableSource,
        valueType: JGOVariable.VariableValueType,
        value: Any?,
        box: JGOBox?,
        contentId: String?
    ): JGOVariable? {
        // A null or empty name gives null before anything else is looked up.
        if (variableName.isNullOrEmpty()) {
            return null
        }

        val qualifiedName = JGOVariable.qualifiedName(variableName, contentId, type)
        // An existing variable under the qualified key is returned as is; value and valueType are
        // then ignored.
        data.variables[qualifiedName]?.let {
            return it
        }

        // NUMBER keeps an Int as Int and runs any other value through asDouble. DATE and OBJECT
        // keep the raw value.
        val parsedValue = when (valueType) {
            JGOVariable.VariableValueType.BOOLEAN -> ValueConverter.asBooleanOrFalse(value)
            JGOVariable.VariableValueType.NUMBER -> (if (value is Int) {
                value
            } else {
                ValueConverter.asDouble(value)
            })
            JGOVariable.VariableValueType.STRING -> ValueConverter.asString(value)
            JGOVariable.VariableValueType.DATE, JGOVariable.VariableValueType.OBJECT -> value
        }

        return when (type) {
            JGOVariable.VariableSource.NONE -> {
                // The box's scene wins over the navigator's current scene. With neither, the error
                // is reported and null is returned.
                val scene = box?.scene ?: dataModel.currentScene
                scene?.let { rootScene ->
                    JGOVariable.createSceneVariable(
                        variableName,
                        rootScene,
                        valueType,
                        parsedValue,
                        this
                    ).apply {
                        // Only scene variables get a listener from the variable manager.
                        variableBinder.addSceneVariableListener(this, rootScene)
                    }
                } ?: run {
                    reportError(
                        RuntimeException(
                            "Could not find scene: " +
                                "sourceBox=${box} rootScene=${dataModel.currentScene}"
                        )
                    )
                    return null
                }
            }
            // Nothing in this method stores the new variable in data.variables; callers use
            // putVariable for that.
            JGOVariable.VariableSource.ENV -> {
                val variable = JGOVariable.createEnvVariable(
                    variableName,
                    valueType,
                    parsedValue,
                    this
                )
                // The manager is only looked up; environment variables get no listener from it.
                variableBinder
                variable
            }
            else -> return null
        }
    }

    /**
     * Always creates an ENV variable. The !! turns an empty varName, where createVariable returns
     * null, into a NullPointerException.
     */
    fun defineVariable(
        varName: String,
        valueType: JGOVariable.VariableValueType,
        value: Any?
    ): JGOVariable {
        return createVariable(
            variableName = varName,
            type = JGOVariable.VariableSource.ENV,
            valueType = valueType,
            value = value,
            box = null,
            contentId = null
        )!!
    }

    /**
     * For scene variables, the entry under the name joined with contentId is removed first. The
     * variable is then stored under its own key. A null variable is ignored.
     */
    fun putVariable(variable: JGOVariable?, contentId: String?) {
        variable?.let { _variable ->
            synchronized(data.variables) {
                if (_variable.source == JGOVariable.VariableSource.NONE) {
                    data.variables.remove(
                        JGOVariable.joinName(
                            _variable.name,
                            contentId
                        )
                    )
                }
                data.variables[_variable.key] = _variable
            }
        }
    }

    /**
     * Only a scene variable gets its default restored, and only when a scene instance is given.
     * The value is set with special false.
     */
    fun resetVariableDefault(variable: JGOVariable?, sceneInstance: SceneInstance?) {
        variable?.run {
            if (sceneInstance != null) {
                if (source == JGOVariable.VariableSource.NONE) {
                    setLastValue(variable.defaultValue, false)
                }
            }
        }
    }

    /**
     * A null value or an empty name is ignored, so a null can never be stashed.
     */
    fun putUnusedVariable(name: String?, value: Serializable?) {
        if (value == null || name.isNullOrEmpty()) {
            return
        }
        synchronized(data.unusedVariables) {
            data.unusedVariables[name] = value
        }
    }

    /**
     * Stored as [width, height] under the name exactly as given.
     */
    @Synchronized
    fun putImageSize(imgName: String?, width: Int, height: Int) {
        if (imgName.isNullOrBlank()) {
            return
        }
        synchronized(data.imagesSize) {
            data.imagesSize[imgName] = intArrayOf(width, height)
        }
    }

    /**
     * Returns the live array kept in the map, not a copy.
     */
    @Synchronized
    fun getScrollData(box: JGOBox): DoubleArray? {
        return buildBoxKey(box)?.let { key -> data.scrollData[key] }
    }

    /**
     * The parameter data shadows the holder field; here it is the property passed in.
     */
    fun updateSmsKeyword(data: JGOProperty) {
        getVariable("sms_keyword")?.run {
            setLastValue(data.smsKeyword)
        }
    }

    /**
     * isCalrerenPlayer is seeded from appContext.isDebug, and buildVersion from the active
     * property's appVersion.
     */
    private fun defineAppVariables() {
        JGOVariable.createEnvVariable(
            "isCalrerenPlayer",
            JGOVariable.VariableValueType.BOOLEAN,
            appContext.isDebug,
            this
        )

        JGOVariable.createEnvVariable(
            "buildVersion",
            JGOVariable.VariableValueType.STRING,
            propertyManager!!.activeProperty.appVersion,
            this
        )
    }

    /**
     * Each variable takes the settings or property value current at call time, paired with its
     * name exactly as written here. resetTransientVariables later clears property, in_fences,
     * beacon_regions and in_beacon, and updateSmsKeyword rewrites sms_keyword.
     */
    private fun defineSessionVariables() {
        JGOVariable.createEnvVariable(
            "property",
            JGOVariable.VariableValueType.STRING,
            settings.getSessionToken(),
            this
        )

        JGOVariable.createEnvVariable(
            "rootSceneId",
            JGOVariable.VariableValueType.STRING,
            null,
            this
        )

        JGOVariable.createEnvVariable(
            "homeSceneId",
            JGOVariable.VariableValueType.STRING,
            settings.getAccountId(),
            this
        )

        JGOVariable.createEnvVariable(
            "homeContentId",
            JGOVariable.VariableValueType.STRING,
            settings.getDisplayName(),
            this
        )

        JGOVariable.createEnvVariable(
            "startSceneId",
            JGOVariable.VariableValueType.STRING,
            settings.getRegionCode(),
            this
        )

        JGOVariable.createEnvVariable(
            "startContentId",
            JGOVariable.VariableValueType.STRING,
            settings.getCity(),
            this
        )

        JGOVariable.createEnvVariable(
            "push_service_accepted",
            JGOVariable.VariableValueType.BOOLEAN,
            settings.isDeferred,
            this
        )

        JGOVariable.createEnvVariable(
            "location_service_accepted",
            JGOVariable.VariableValueType.BOOLEAN,
            settings.isAnalyticsEnabled,
            this
        )

        JGOVariable.createEnvVariable(
            "camera_service_accepted",
            JGOVariable.VariableValueType.BOOLEAN,
            settings.isDebugMode,
            this
        )

        JGOVariable.createEnvVariable(
            "isLongPoll", JGOVariable.VariableValueType.BOOLEAN, false,
            this
        )

        JGOVariable.createEnvVariable(
            "beacon_regions",
            JGOVariable.VariableValueType.STRING,
            settings.getDeviceFingerprint(),
            this
        )

        JGOVariable.createEnvVariable(
            "in_beacon",
            JGOVariable.VariableValueType.NUMBER,
            settings.getRetryCount(),
            this
        )

        JGOVariable.createEnvVariable(
            "in_fences",
            JGOVariable.VariableValueType.STRING,
            settings.getLastError(),
            this
        )

        JGOVariable.createEnvVariable(
            "sms_keyword",
            JGOVariable.VariableValueType.STRING,
            propertyManager!!.activeProperty.smsKeyword,
            this
        )
    }

    /**
     * Screen and scaling values are read from Dimens when this method runs. updateOrientation
     * later refreshes only isLandscape, width and height.
     */
    private fun defineDisplayVariables() {
        JGOVariable.createEnvVariable(
            "device_token",
            JGOVariable.VariableValueType.STRING,
            uuid.shortDeviceId,
            this
        )

        JGOVariable.createEnvVariable(
            "scalingFactor",
            JGOVariable.VariableValueType.NUMBER,
            display.getDpScale(),
            this
        )

        JGOVariable.createEnvVariable(
            "fontScale",
            JGOVariable.VariableValueType.NUMBER,
            display.getUserScale(),
            this
        )

        JGOVariable.createEnvVariable(
            "statusBarHeight",
            JGOVariable.VariableValueType.NUMBER,
            display.getStatusBarHeight(appDelegate.activity),
            this
        )

        // Taken from the application's current configuration, not from the isLandscape variable.
        val isLandscape =
            appContext.application.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        JGOVariable.createEnvVariable(
            "isLandscape",
            JGOVariable.VariableValueType.BOOLEAN,
            isLandscape,
            this
        )

        JGOVariable.createEnvVariable(
            "isTablet",
            JGOVariable.VariableValueType.BOOLEAN,
            display.isTablet(),
            this
        )

        // The negated flag matches how updateOrientation calls the same methods.
        val width = display.getScreenWidth(!isLandscape)
        val height = display.getScreenHeight(!isLandscape)

        JGOVariable.createEnvVariable("left", JGOVariable.VariableValueType.NUMBER, 0, this)
        JGOVariable.createEnvVariable("top", JGOVariable.VariableValueType.NUMBER, 0, this)
        JGOVariable.createEnvVariable(
            "width",
            JGOVariable.VariableValueType.NUMBER,
            Dimens.pxToDp(width.toFloat()),
            this
        )
        JGOVariable.createEnvVariable(
            "height",
            JGOVariable.VariableValueType.NUMBER,
            Dimens.pxToDp(height.toFloat()),
            this
        )

        // boxWidth reads the width variable defined just above, in dp, and compares it with 1024
        // px converted to dp. updateOrientation never recomputes this flag.
        JGOVariable.createEnvVariable(
            "isWideMode",
            JGOVariable.VariableValueType.BOOLEAN,
            isLandscape && boxWidth >= Dimens.pxToDp(1024.0f),
            this
        )
    }

    /**
     * platform is always "android"; platformVersion is the OS release string.
     */
    private fun definePlatformVariables() {
        JGOVariable.createEnvVariable(
            "platform",
            JGOVariable.VariableValueType.STRING, "android", this
        )

        JGOVariable.createEnvVariable(
            "platformVersion",
            JGOVariable.VariableValueType.STRING, Build.VERSION.RELEASE, this
        )
    }

    // region Inner Classes =========================================================================
    class EnvironmentData {
        /**
         * Each map is a Collections.synchronizedMap, so single calls are locked but iteration must
         * hold the map's lock, as resetTransientVariables and unobserveBox do.
         */
        val sceneTemplates: MutableMap<String, JGOSceneTemplate> =
            Collections.synchronizedMap(HashMap())
        val variables: MutableMap<String, JGOVariable> = Collections.synchronizedMap(HashMap())
        val unusedVariables: MutableMap<String, Serializable> = Collections.synchronizedMap(HashMap())
        val imagesSize: MutableMap<String, IntArray> = Collections.synchronizedMap(HashMap())
        val scrollData: MutableMap<String, DoubleArray> = Collections.synchronizedMap(HashMap())
        val forms: MutableMap<String, FormManager> = Collections.synchronizedMap(HashMap())
    }
    // endregion

    companion object {

        private val TAG = BoxEnvironment::class.java.simpleName

        /**
         * Returns the instance held by ServiceContainer, not a new one.
         */
        @JvmStatic
        fun getInstance(): BoxEnvironment {
            return ServiceContainer.container.boxEnvironment
        }

        /**
         * Example: a template id "t1", a null contentId, boxId "b" and name "n" give "t1..[b,n]".
         * A destroyed box, an empty boxId or a null template id give null.
         */
        private fun buildBoxKey(box: JGOBox): String? {
            if (!box.isDestroyed && !box.boxId.isNullOrEmpty()) {
                val scene = box.scene.templateId
                if (scene != null) {
                    return "${scene}.${box.scene.contentId ?: ""}.[${box.boxId},${box.name}]"
                }
            }
            return null
        }
    }
}

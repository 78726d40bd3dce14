/*
 * Keeps a registry of properties keyed by code, tracks which one is active, and publishes every
 * accepted change of the active property to subscribers of getPropertyChanges(). The init block
 * sets the initial property first, so it takes its code's slot before the optional list is added,
 * and listed properties with a code already present are skipped. Switching by code only works for
 * codes already in the registry.
 */
package com.calreren.sdk.property

import com.calreren.sdk.infra.reportError
import com.calreren.sdk.util.EventQueue
import com.calreren.sdk.util.EventSource

class JGOPropertyManager(initialProperty: JGOProperty, propertyList: List<JGOProperty>?) {

    private val propertiesByCode = hashMapOf<String, JGOProperty>()
    private val propertyChangeSubject = EventQueue<JGOProperty>()

    @get:Synchronized
    @set:Synchronized
    var activeProperty: JGOProperty = initialProperty
        set(aProperty) {
            val propertyCode = aProperty.propertyCode
            if (propertyCode.isBlank()) {
                reportError(RuntimeException("Property code is missing"))
                return
            }

            val apiKey = aProperty.apiKey
            if (apiKey.isBlank()) {
                reportError(RuntimeException("Property API key is missing"))
                return
            }

            // Keeps the first object registered for a code; a later, different object with the
            // same code becomes active but does not replace the registry entry.
            if (propertiesByCode[aProperty.propertyCode] == null) {
                propertiesByCode[aProperty.propertyCode] = aProperty
            }
            field = aProperty

            propertyChangeSubject.post(field)
        }

    init {
        // Goes through the setter, so the initial property is registered and its change is posted.
        this.activeProperty = initialProperty
        if (propertyList != null) {
            for (property in propertyList) {
                if (this.propertiesByCode[property.propertyCode] == null) {
                    this.propertiesByCode[property.propertyCode] = property
                }
            }
        }
    }

    fun hasProperty(propertyCode: String?): Boolean {
        // Null or empty codes are always false.
        return !(propertyCode == null || propertyCode.isEmpty()) && this.propertiesByCode[propertyCode] != null
    }

    var activePropertyCode: String
        @Synchronized get() = this.activeProperty.propertyCode
        set(activePropertyCode) {
            // An empty code is ignored without reporting, whereas an unknown code is reported.
            if (activePropertyCode.isEmpty()) {
                return
            }
    
            val property = this.propertiesByCode[activePropertyCode]
            if (property == null) {
                reportError(RuntimeException("Property is null"))
                return
            }
    
            activeProperty = property
        }

    fun getProperties(): Set<String> {
        // Returns the map's live key set, so it reflects properties registered later.
        return propertiesByCode.keys
    }

    fun getPropertyChanges(): EventSource<JGOProperty> {
        return propertyChangeSubject
    }
}

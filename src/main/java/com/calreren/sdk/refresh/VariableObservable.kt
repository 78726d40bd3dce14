/*
 * Keeps a synchronized list of Activatable observers for one variable. Adding ignores null and
 * ignores observers already present.
 */
package com.calreren.sdk.refresh

import com.calreren.sdk.box.JGOVariable
import java.util.ArrayList
import java.util.Collections

open class VariableObservable(val variable: JGOVariable) {

    protected val observers: MutableList<Activatable> =
        Collections.synchronizedList(ArrayList<Activatable>())

    fun addObserver(obs: Activatable?) {
        val taken = obs ?: return
        if (!observers.contains(taken)) {
            observers.add(taken)
        }
    }

    fun removeObserver(obs: Activatable) {
        observers.remove(obs)
    }

    fun getObserverCount(): Int {
        return observers.size
    }

}

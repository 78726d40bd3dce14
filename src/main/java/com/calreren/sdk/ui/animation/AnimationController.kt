/*
 * Runs scene-switch transitions and property animations on boxes. runSceneTransition marks a scene
 * change as pending and then chooses one of four outcomes: finish at once, fade, slide or flip.
 * The listener classes chain the animation steps and end by calling finishSceneSwitch. animateBox
 * and animateExpando both go through animateAttribute, which either sets the target at once or
 * starts a ValueAnimator on the UI thread. While that animator runs the interaction is marked
 * busy, until BoxAnimationEndListener clears the flag and completes the queued action.
 * animateNodeAttribute does the same for annulus attributes but has no action to complete.
 */
package com.calreren.sdk.ui.animation

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import com.calreren.sdk.R
import com.calreren.sdk.actiondata.ActionData
import com.calreren.sdk.actiondata.JGOADAnimate
import com.calreren.sdk.actiondata.JGOADExpando
import com.calreren.sdk.box.AnnulusBox
import com.calreren.sdk.box.JGOBox
import com.calreren.sdk.box.params.JGONodeAttributeKey
import com.calreren.sdk.box.params.JGOTransition
import com.calreren.sdk.infra.AppDelegate
import com.calreren.sdk.infra.SceneNavigator
import com.calreren.sdk.util.NumberUtils
import androidx.interpolator.view.animation.FastOutLinearInInterpolator
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

class AnimationController {

  companion object {
    // Delay before finishing a scene switch after its animation ends
    val zeroDuration = 0L
    private val TAG = AnimationController::class.java.simpleName
  }

  // An invalid value falls back to the box's current start angle or arc
  private fun readAnimatedValue(box: AnnulusBox, key: JGONodeAttributeKey, value: Double): Double {
    var value = value
    // For start angle and arc, an invalid value clears the stored attribute and then returns the
    // box's current value. Any other key returns the invalid value unchanged.
    if (!NumberUtils.isValid(value)) {
      if (key === JGONodeAttributeKey.ANNULUSBOX_START_ANGLE) {
        box.startAngleAttribute.setValue(null)
        value = box.startAngle
      } else if (key === JGONodeAttributeKey.ANNULUSBOX_ARC) {
        box.arcAttribute.setValue(null)
        value = box.arc
      }
    }
    return value
  }

  /**
   * Writes one of the four annulus attributes. Any other key is ignored without error.
   */
  internal fun setNodeValue(annulus: AnnulusBox, key: JGONodeAttributeKey, value: Double) {
    when (key) {
      JGONodeAttributeKey.ANNULUSBOX_ARC -> annulus.arcAttribute.setValue(value)
      JGONodeAttributeKey.ANNULUSBOX_START_ANGLE -> annulus.startAngleAttribute.setValue(value)
      JGONodeAttributeKey.ANNULUSBOX_RADIUS -> annulus.radiusAttribute.setValue(value)
      JGONodeAttributeKey.ANNULUSBOX_THICKNESS -> annulus.thicknessAttribute.setValue(value)
      else -> {}
    }
  }

  /**
   * Reads the matching current value. Keys outside the four annulus ones give 0.0, which
   * animateNodeAttribute then compares against the target.
   */
  private fun getNodeValue(annulus: AnnulusBox, key: JGONodeAttributeKey): Double = when (key) {
    JGONodeAttributeKey.ANNULUSBOX_ARC -> annulus.arc
    JGONodeAttributeKey.ANNULUSBOX_START_ANGLE -> annulus.startAngle
    JGONodeAttributeKey.ANNULUSBOX_RADIUS -> annulus.radius
    JGONodeAttributeKey.ANNULUSBOX_THICKNESS -> annulus.thickness
    else -> 0.0
  }

  /**
   * Position and size are truncated by toInt, so 12.9 becomes 12. Opacity keeps the full Double.
   * Attributes not listed are ignored.
   */
  internal fun setBoxValue(box: JGOBox, attribute: JGOADAnimate.AnimateAttribute, d: Double) {
    when (attribute) {
      JGOADAnimate.AnimateAttribute.ANIMATE_ATTR_TOP ->
        box.bounds.top.setValue(d.toInt())
      JGOADAnimate.AnimateAttribute.ANIMATE_ATTR_LEFT ->
        box.bounds.left.setValue(d.toInt())
      JGOADAnimate.AnimateAttribute.ANIMATE_ATTR_WIDTH ->
        box.bounds.setWidth(d.toInt())
      JGOADAnimate.AnimateAttribute.ANIMATE_ATTR_HEIGHT ->
        box.bounds.setHeight(d.toInt())
      JGOADAnimate.AnimateAttribute.ANIMATE_ATTR_OPACITY ->
        box.opacity = d
      else -> {}
    }
  }

  fun runSceneTransition(sceneSwitch: SceneNavigator.SceneSwitch, transitionType: JGOTransition) {
    // Set before any branch. While it is set, animateNodeAttribute returns without touching nodes.
    sceneSwitch.newScene.sceneLoader.interactionState.isSceneChangePending = true
    when (transitionType) {
      JGOTransition.TT_NONE -> sceneSwitch.newScene.sceneLoader.finishSceneSwitch(sceneSwitch)
      JGOTransition.TT_FADE -> runFadeTransition(sceneSwitch)
      // Each slide direction gets an in/out Animation pair built from the incoming view's context.
      JGOTransition.TT_SLIDE_UP, JGOTransition.TT_SLIDE_DOWN, JGOTransition.TT_SLIDE_LEFT, JGOTransition.TT_SLIDE_RIGHT -> {
        val context = sceneSwitch.toView.context
        val animations = JGOTransition.getSlideAnimationsByTransition(transitionType, context)
        runSlideTransition(sceneSwitch, animations.inAnim, animations.outAnim)
      }
      // Each flip direction gets two ObjectAnimators built on the outgoing and incoming views.
      JGOTransition.TT_FLIP_DOWN, JGOTransition.TT_FLIP_LEFT, JGOTransition.TT_FLIP_RIGHT, JGOTransition.TT_FLIP_UP -> {
        val fa = JGOTransition.getFlipAnimationsByTransition(
          transitionType,
          sceneSwitch.fromView,
          sceneSwitch.toView
        )
        runFlipTransition(sceneSwitch, fa.inAnim, fa.outAnim)
      }
      else -> {}
    }
  }

  /**
   * Shows the incoming view and starts both view animations together. SlideEndListener on the in
   * animation finishes the switch, and SlideRepeatListener watches the out animation. Without a
   * fromView, only the in animation runs.
   */
  private fun runSlideTransition(
    sceneSwitch: SceneNavigator.SceneSwitch,
    inAnimation: Animation,
    outAnimation: Animation
  ) {
    sceneSwitch.toView.setVisibility(View.VISIBLE)
    inAnimation.setAnimationListener(SlideEndListener(sceneSwitch))
    outAnimation.setAnimationListener(SlideRepeatListener(sceneSwitch))
    if (sceneSwitch.fromView != null) {
      sceneSwitch.fromView.startAnimation(outAnimation)
    }
    sceneSwitch.toView.startAnimation(inAnimation)
  }

  private fun runFadeTransition(sceneSwitch: SceneNavigator.SceneSwitch) {
    val resources = sceneSwitch.toView.resources
    // Both halves of the fade share one duration, read from resources in milliseconds.
    val duration = resources.getInteger(R.integer.scene_transition_fade_duration_ms)
    if (sceneSwitch.fromView != null) {
      sceneSwitch.fromView.animate()
        .setInterpolator(FastOutSlowInInterpolator())
        .setDuration(duration.toLong())
        .setListener(SceneFadeOutListener(sceneSwitch))
    }

    // The incoming view is made visible, raised above the old view and set fully transparent.
    // Animating its alpha to 1 then fades it in over the old view, and SceneFadeInListener handles
    // the end.
    sceneSwitch.toView.setVisibility(View.VISIBLE)
    sceneSwitch.toView.bringToFront()
    sceneSwitch.toView.setAlpha(0.0f)
    sceneSwitch.toView.animate().setInterpolator(FastOutSlowInInterpolator())
      .setDuration(duration.toLong())
      .alpha(1.0f)
      .setListener(SceneFadeInListener(sceneSwitch))
  }

  private fun runFlipTransition(
    sceneSwitch: SceneNavigator.SceneSwitch,
    animateIn: ObjectAnimator,
    animateOut: ObjectAnimator
  ) {
    // The incoming view stays hidden while the outgoing half runs. FlipStartListener reveals it
    // and starts animateIn only when animateOut ends, so the two halves run one after the other.
    sceneSwitch.toView.setVisibility(View.INVISIBLE)
    animateOut.setInterpolator(FastOutLinearInInterpolator())
    animateOut.addListener(FlipStartListener(sceneSwitch, animateIn))
    animateOut.start()
  }

  fun animateExpando(box: JGOBox, expandoData: JGOADExpando) {
    // A destroyed box completes its action at once, so the action queue never waits on an
    // animation that will not run.
    if (box.isDestroyed) {
      box.scene.sceneLoader.actionQueue.complete(expandoData)
      return
    }

    val attribute: JGOADAnimate.AnimateAttribute
    // A horizontal expando animates width; any other axis animates height. The duration is fixed
    // at 0.5 s.
    if (expandoData.axis == JGOADExpando.ExpandoAxis.HORIZONTAL) {
      attribute = JGOADAnimate.AnimateAttribute.ANIMATE_ATTR_WIDTH
    } else {
      attribute = JGOADAnimate.AnimateAttribute.ANIMATE_ATTR_HEIGHT
    }

    val currentValue = box.observer.getCurrentValue(attribute)
    val targetValue = box.observer.getTargetValue(attribute)
    // Easing follows the direction of change. Growing from 0 (e.g. 0 to 120) uses EASE_OUT,
    // shrinking to 0 uses EASE_IN, and anything else uses EASE_IN_OUT.
    animateAttribute(
      box, attribute, 0.5, expandoData,
      if (currentValue == 0.0)
        JGOADAnimate.AnimateEasing.EASE_OUT
      else if (targetValue == 0.0)
        JGOADAnimate.AnimateEasing.EASE_IN
      else
        JGOADAnimate.AnimateEasing.EASE_IN_OUT
    )
  }


  fun animateBox(box: JGOBox, animateData: JGOADAnimate) {
    // Same early completion as in animateExpando, for destroyed boxes.
    if (box.isDestroyed) {
      box.scene.sceneLoader.actionQueue.complete(animateData)
      return
    }

    animateAttribute(box, animateData.attribute, animateData.duration, animateData, animateData.easing)
  }

  /**
   * Returns true when an animator was scheduled and false when the value was set at once. The
   * callers shown ignore the result.
   */
  private fun animateAttribute(
    box: JGOBox,
    attribute: JGOADAnimate.AnimateAttribute,
    duration: Double,
    data: ActionData,
    easing: JGOADAnimate.AnimateEasing
  ): Boolean {
    val currentValue = box.observer.getCurrentValue(attribute)
    val targetValue = box.observer.getTargetValue(attribute)

    // A duration under 0.05 s, or no change, snaps straight to the target. For example, 0.03 s
    // sets the target and completes the action in the same call.
    if (duration < 0.05 || currentValue == targetValue) {
      setBoxValue(box, attribute, targetValue)
      box.scene.sceneLoader.actionQueue.complete(data)
      return false
    } else {
      // The busy flag is raised before posting, so it is already set before the animator exists.
      // BoxAnimationEndListener clears it.
      box.scene.sceneLoader.interactionState.isInteractionBusy = true
      // The animator is built inside runOnUiThreadOrPost because ValueAnimator needs a Looper
      // thread.
      AppDelegate.instance.runOnUiThreadOrPost {
        val anim = ValueAnimator.ofFloat(currentValue.toFloat(), targetValue.toFloat())
        // Converts seconds to milliseconds, so 0.5 becomes 500 ms.
        anim.setDuration((duration * 1000).toLong())
        anim.setInterpolator(when (easing) {
          JGOADAnimate.AnimateEasing.LINEAR -> LinearInterpolator()
          JGOADAnimate.AnimateEasing.EASE_IN -> FastOutLinearInInterpolator()
          JGOADAnimate.AnimateEasing.EASE_OUT -> LinearOutSlowInInterpolator()
          JGOADAnimate.AnimateEasing.EASE_IN_OUT -> FastOutSlowInInterpolator()
        })
        // The update listener receives this controller along with the box and attribute.
        anim.addUpdateListener(BoxAnimationUpdateListener(this, box, attribute))
        anim.addListener(BoxAnimationEndListener(box, data))
        anim.start()
      }
      return true
    }
  }

  internal fun animateNodeAttribute(box: AnnulusBox, obsKey: JGONodeAttributeKey, element: Double) {
    var element = element
    // Changes are dropped while a scene change is pending or the box is destroyed. Non-animatable
    // keys are also dropped, without even setting the value.
    if (box.scene.sceneLoader.interactionState.isSceneChangePending || box.isDestroyed) {
      return
    }
    if (!JGONodeAttributeKey.isAnimatable(obsKey)) {
      return
    }

    val value = getNodeValue(box, obsKey)
    // An invalid target is replaced before comparing with the current value.
    element = readAnimatedValue(box, obsKey, element)
    // animateChanges is treated as milliseconds. 300 gives a rate of 0.3, which becomes a 300 ms
    // animator below; 50 or less sets the value directly.
    val rate = box.animateChanges / 1000.0
    if (rate <= 0.05 || value == element) {
      setNodeValue(box, obsKey, element)
    } else {
      // NodeAnimationEndListener clears this flag when the animator ends. There is no queued
      // action to complete here.
      box.scene.sceneLoader.interactionState.isInteractionBusy = true
      AppDelegate.instance.runOnUiThreadOrPost {
        val targetValue = element
        val anim = ValueAnimator.ofFloat(value.toFloat(), targetValue.toFloat())
        anim.setDuration((rate * 1000).toLong())
        anim.setInterpolator(FastOutSlowInInterpolator())
        anim.addUpdateListener(NodeAnimationUpdateListener(this, box, obsKey))
        anim.addListener(NodeAnimationEndListener(box))
        anim.start()
      }
      return
    }
  }
}

package com.zennovex.zennovex.activities

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.zennovex.zennovex.utils.Json
import com.zennovex.zennovex.utils.Transition
import kotlin.reflect.KClass

/**
 * A screen that starts screens and finishes with builders:
 * `startActivity(X::class) { putExtra(..); enterTransition(..); clearStack(); forResult(..) }` and
 * `finish(RESULT_OK) { putObjectExtra(..) }`.
 */
abstract class ActivityStarter : AppCompatActivity() {

    /**
     * The intent being built, with the request code and transitions of the start.
     */
    class IntentBuilder : Intent() {
        var requestCode = -1
        internal var enter = Transition.Default
        internal var exit = Transition.Default

        /**
         * Puts [value] as JSON text, read back by IntentExtra fields and getObjectExtra.
         */
        fun putObjectExtra(key: String, value: Any?) = putExtra(key, value?.let { Json.stringify(it) })

        /** A model that is neither Parcelable nor Serializable goes in as JSON. */
        fun putExtra(key: String, value: Any?) = putObjectExtra(key, value)

        fun enterTransition(transition: Transition) {
            enter = transition
        }

        fun exitTransition(transition: Transition) {
            exit = transition
        }

        /**
         * The started screen becomes the only one of the task.
         */
        fun clearStack() = addFlags(FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK)

        fun forResult(requestCode: Int) {
            this.requestCode = requestCode
        }

        internal fun applyTransitions(activity: Activity) {
            if (enter != Transition.Default || exit != Transition.Default) {
                activity.overridePendingTransition(enter.anim ?: 0, exit.anim ?: 0)
            }
        }
    }

    fun startActivity(activity: KClass<out Activity>, init: IntentBuilder.(IntentBuilder) -> Unit = {}) {
        val builder = IntentBuilder().apply { setClass(this@ActivityStarter, activity.java) }
        builder.init(builder)
        startActivityForResult(Intent(builder), builder.requestCode)
        builder.applyTransitions(this)
    }

    inline fun <reified T : Activity> startActivity(noinline init: IntentBuilder.(IntentBuilder) -> Unit = {}) =
        startActivity(T::class, init)

    /**
     * Finishes with [resultCode] and the result data built by [init].
     */
    fun finish(resultCode: Int = RESULT_OK, init: IntentBuilder.(IntentBuilder) -> Unit = {}) {
        val builder = IntentBuilder()
        builder.init(builder)
        setResult(resultCode, Intent(builder))
        finish()
        builder.applyTransitions(this)
    }
}

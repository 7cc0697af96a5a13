// Stand-in for Play Services Tasks, which is served only as an Android AAR: a task that has
// already ended, with a result or an exception, when it is handed out.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task<T> private constructor(private val result: T?, private val exception: Exception?) {

    /** The task has ended, so [listener] is called at once when it succeeded. */
    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        if (exception == null) listener.onSuccess(result as T)
        return this
    }

    /** The task has ended, so [listener] is called at once when it failed. */
    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        exception?.let { listener.onFailure(it) }
        return this
    }

    internal companion object {
        /** Runs [work] now: its value ends the task, or the exception that it throws fails it. */
        fun <T> run(work: () -> T): Task<T> =
            try {
                Task(work(), null)
            } catch (e: Exception) {
                Task(null, e)
            }
    }
}

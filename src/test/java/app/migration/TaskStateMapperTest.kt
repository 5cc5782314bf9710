/*
 * Checks that a loaded task, flat-mapped through TaskStateMapper, yields one Unit and completes
 * while a failed task yields no value and its error, and that Optional built from null is Absent
 * with a null value while a non-null string is Present.
 */
package app.migration

import app.loading.TaskRunner
import app.resource.state.Optional
import app.resource.state.toOptional
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The task states the start screen waits on, and the Optional every storage read hands out. */
class TaskStateMapperTest {

    @Test
    fun loadingIsSkippedSuccessEmitsOnceAndErrorFailsTheStream() {
        TaskRunner.loadTask().flatMap(TaskStateMapper).test().assertValues(Unit).assertComplete()

        val failure = IllegalStateException("migration failed")
        // assertError compares against the very exception handed to failTask.
        TaskRunner.failTask(failure).flatMap(TaskStateMapper).test().assertNoValues().assertError(failure)
    }

    @Test
    fun aNullValueIsAbsentAndAnyOtherIsPresent() {
        val absent: Optional<String> = Optional(null)
        assertEquals(Optional.Absent<String>(), absent)
        assertNull(absent.value)

        assertEquals(Optional.Present("id"), "id".toOptional())
        assertEquals("id", Optional("id").value)
    }
}

/*
 * Checks HistoryStore's record list: adding, updating by name, trimming at 100, renaming together
 * with the file on disk, removing by index and clearing. Indexes count from the newest record.
 */
package com.altebex.app.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HistoryStoreTest {
    private val ctx = RuntimeEnvironment.getApplication()

    /**
     * Empties the list before every test so counts and indexes start from zero.
     */
    @Before fun setUp() = HistoryStore.clear(ctx)

    @Test fun addKeepsNewestFirstUpdatesSameNameAndTrimsOldest() {
        HistoryStore.add(ctx, HistoryStore.TYPE_PDF, "a.pdf", "/a")
        HistoryStore.add(ctx, HistoryStore.TYPE_PDF, "b.pdf", "/b")
        HistoryStore.add(ctx, HistoryStore.TYPE_PDF, "a.pdf", "/a2")
        // Re-adding a.pdf replaced its content in place: it kept its slot behind b.pdf instead of
        // moving to the front.
        assertEquals(listOf("b.pdf" to "/b", "a.pdf" to "/a2"), HistoryStore.getAll(ctx).map { it.fileName to it.content })

        // 99 more records make 101; the one at the end, a.pdf, is dropped, so 100 remain and b.pdf
        // is last.
        for (i in 3..101) HistoryStore.add(ctx, HistoryStore.TYPE_OCR, "t$i", "text $i")
        val all = HistoryStore.getAll(ctx)
        assertEquals(100, all.size)
        assertEquals("t101", all.first().fileName)
        assertEquals("b.pdf", all.last().fileName)
        assertTrue(all.first().isText)
    }

    @Test fun renameChecksNameKeepsExtensionAndMovesFile() {
        val file = File(ctx.filesDir, "scan.pdf").apply { writeText("x") }
        HistoryStore.add(ctx, HistoryStore.TYPE_PDF, "other.pdf")
        HistoryStore.add(ctx, HistoryStore.TYPE_PDF, "scan.pdf", file.absolutePath)

        assertEquals("名称不能为空", HistoryStore.rename(ctx, 0, "  "))
        // The stored name is other.pdf, so the clash is found without regard to case, and the
        // message names the name asked for.
        assertTrue(HistoryStore.rename(ctx, 0, "OTHER.pdf").startsWith("已存在同名文件：OTHER.pdf"))
        assertEquals("记录不存在", HistoryStore.rename(ctx, 5, "x"))

        // An empty string means success; report gets the old .pdf extension, and the file moves to
        // report.pdf in the same folder with its bytes intact.
        assertEquals("", HistoryStore.rename(ctx, 0, "report"))
        val rec = HistoryStore.getAll(ctx)[0]
        assertEquals("report.pdf", rec.fileName)
        assertEquals(File(ctx.filesDir, "report.pdf").absolutePath, rec.content)
        assertFalse(file.exists())
        assertEquals("x", File(rec.content).readText())
    }

    @Test fun removeAndClear() {
        HistoryStore.add(ctx, HistoryStore.TYPE_WORD, "a.docx")
        HistoryStore.add(ctx, HistoryStore.TYPE_WORD, "b.docx")
        // Index 0 is the newest record, b.docx.
        HistoryStore.remove(ctx, 0)
        assertEquals(listOf("a.docx"), HistoryStore.getAll(ctx).map { it.fileName })
        HistoryStore.clear(ctx)
        assertTrue(HistoryStore.getAll(ctx).isEmpty())
    }
}

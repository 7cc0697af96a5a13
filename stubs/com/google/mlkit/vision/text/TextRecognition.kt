// Stand-in for ML Kit text recognition, which is served only as an Android AAR with native code:
// the recognizer writes the picture, turned by its rotation, to a temporary PNG and reads it with
// Debian's tesseract (`tesseract FILE stdout tsv`).
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import java.awt.image.BufferedImage
import java.io.Closeable
import java.io.File
import java.io.IOException
import javax.imageio.ImageIO
import standin.Frame

/** What tesseract read: blocks of lines of words (elements). */
class Text(val textBlocks: List<TextBlock>) {
    class TextBlock(val lines: List<Line>)

    class Line(val elements: List<Element>) {
        val text: String = elements.joinToString(" ") { it.text }
    }

    class Element(val text: String)
}

class TextRecognizer internal constructor() : Closeable {
    fun process(image: InputImage): Task<Text> = Task.run {
        val frame = Frame.of(image.bitmap, image.rotationDegrees)
        val picture = BufferedImage(frame.width, frame.height, BufferedImage.TYPE_INT_RGB)
        picture.setRGB(0, 0, frame.width, frame.height, frame.pixels, 0, frame.width)
        val png = File.createTempFile("ocr", ".png")
        try {
            ImageIO.write(picture, "png", png)
            val tesseract = ProcessBuilder("tesseract", png.path, "stdout", "tsv")
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start()
            val tsv = tesseract.inputStream.bufferedReader().readLines()
            val status = tesseract.waitFor()
            if (status != 0) throw IOException("tesseract exited with status $status")
            textOf(tsv)
        } finally {
            png.delete()
        }
    }

    /**
     * The TSV's level-5 rows are words; (block_num, par_num, line_num) groups them into lines and
     * block_num groups lines into blocks.
     */
    private fun textOf(tsv: List<String>): Text {
        val words = tsv.drop(1).map { it.split('\t') }
            .filter { it.size >= 12 && it[0] == "5" && it[11].isNotBlank() }
        val blocks = words.groupBy { it[2] }.values.map { blockWords ->
            val lines = blockWords.groupBy { it[3] to it[4] }.values
            Text.TextBlock(lines.map { line -> Text.Line(line.map { Text.Element(it[11].trim()) }) })
        }
        return Text(blocks)
    }

    /** Each call to tesseract is its own process, so the recognizer holds nothing to release. */
    override fun close() {}
}

object TextRecognition {
    @JvmStatic
    fun getClient(options: TextRecognizerOptions): TextRecognizer = TextRecognizer()
}

/*
 * Holds one constant route string per screen: home, history, profile and the OCR, document and
 * image tool screens.
 */
package com.altebex.app.ui.navigation

object Routes {
    const val HOME = "home"
    const val HISTORY = "history"
    const val PROFILE = "profile"
    const val OCR_CAMERA = "ocr_camera"
    const val WORD_TO_PDF = "word_to_pdf"
    const val TABLE_EXCEL = "table_excel"
    const val IMG_TO_PPT = "img_to_ppt"
    const val IMG_STITCH = "img_stitch"
    const val PDF_TO_WORD = "pdf_to_word"
    const val IMG_TO_PDF = "img_to_pdf"
}

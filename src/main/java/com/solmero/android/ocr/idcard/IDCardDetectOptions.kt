package com.solmero.android.ocr.idcard

/**
 * 身份证识别选项
 * detectType: 识别类型；cardSide: 拍摄的证件面（IDCardDetectActivity 的 extra_capture_type，0 正面，其他值反面）
 */
class IDCardDetectOptions private constructor(val detectType: Int, val cardSide: Int) {

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }

    class Builder {
        private var detectType = 0
        private var cardSide = 0

        fun setDetectType(detectType: Int) = apply { this.detectType = detectType }

        fun cardSide(cardSide: Int) = apply { this.cardSide = cardSide }

        fun build() = IDCardDetectOptions(detectType, cardSide)
    }
}

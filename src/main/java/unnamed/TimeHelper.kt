package unnamed

object TimeHelper {
    /**
     * 当前时间(秒)
     */
    fun nowSeconds(): Long = System.currentTimeMillis() / 1000
}

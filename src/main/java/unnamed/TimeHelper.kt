package unnamed

object TimeHelper {
    fun nowSeconds(): Long = System.currentTimeMillis() / 1000
}

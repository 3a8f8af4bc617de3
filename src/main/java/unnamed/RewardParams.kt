package unnamed

/**
 * 领取任务奖励的请求体
 */
data class RewardParams(val businessId: String?, val completeValue: String?)

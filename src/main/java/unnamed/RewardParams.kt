package unnamed

data class RewardParams(val businessId: String?, val completeValue: String?)

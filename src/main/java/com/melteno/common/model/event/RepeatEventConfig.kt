/*
 * Holds one repeatable event rule: it checks statistics against its conditions, builds an Event,
 * and picks between the full statistics and a delta for reporting. This class never increments
 * triggeredCount or assigns statisticsData, so callers must set them.
 */
package com.melteno.common.model.event

import com.melteno.common.model.statistics.StatisticsData

data class RepeatEventConfig(
    val name: String = "",                  // 事件名称
    val platform: String = "",              // 平台名称
    val adjust: String = "",                // adjust事件
    val aggregating: Boolean = false,       // 是否聚合上报,true表示上报当前事件的统计值与之前统计值的增量
    var triggeredCount: Int = 0,            // 已触发次数
    val repeatCount: Int = Integer.MAX_VALUE,// 重复触发次数
    val conditions: List<RepeatCondition> = emptyList(),
    var statisticsData: StatisticsData? = null
) {
    /**
     * 判断条件是否满足
     */

    private fun processCondition(condition: RepeatCondition, value: Double): Boolean {
        // 检查前一个值是否等于当前值（避免重复处理）
        if (value == condition.previousValue) {
            return false
        }
        
        // 先用运算符计算，再与操作数比较
        val result = condition.operator.operation(value.toInt(), condition.value.toInt())
        // Both values are truncated to Int first, so 7.9 and 2.5 are used as 7 and 2.
        if (!condition.comparison.operation(result, condition.operand.toInt())) {
            return false
        }
        // Recorded only on success, so a passing value cannot fire again until it changes.
        condition.previousValue = value
        return true
    }

    // 只按第一个条件判断；没有条件时视为满足
    fun isConditionsSatisfied(statisticsData: StatisticsData):Boolean
    {
        // Once triggeredCount reaches repeatCount (unbounded by default), the rule stays off.
        if(triggeredCount>=repeatCount) return false;
        for (condition in conditions) {
            val v = statisticsData.getPropertyValue(condition.type.propertyName)
            if(v is Int)
            {
                // Zero or negative readings never satisfy. The return inside the loop means only
                // the first condition decides.
                if(v <= 0) return false;
                return processCondition(condition,v.toDouble());

            }else if(v is Double)
            {
                if(v <= 0) return false;
                return processCondition(condition,v);
            }else
            {
                return false;
            }
        }
        // Reached only when conditions is empty.
        return true;
    }

    fun toEvent():Event{
        return Event(name,platform,adjust,100.0,true,triggeredCount)
    }

    private fun getIncreasedData(statisticsData: StatisticsData) : StatisticsData
    {
        val data = this.statisticsData
        if(data != null)
        {
            // Reports only the increase since the stored snapshot.
            return statisticsData - data
        }else{
            return statisticsData
        }
    }

    fun reportData(statisticsData: StatisticsData) : StatisticsData
    {
        return if (aggregating) getIncreasedData(statisticsData) else statisticsData
    }
}

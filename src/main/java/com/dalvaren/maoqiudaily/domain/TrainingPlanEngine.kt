/*
 * Builds progress reports for a fixed catalog of 21-day pet training courses from a list of logged
 * sessions. A course is either taken from the catalog by id or passed in directly. computeProgress
 * then filters the logs down to that course. It reduces them to distinct training days, a clamped
 * percentage, a rounded star average and a weekly stage label. The results are packed into an
 * immutable CourseProgress snapshot, and no state is kept between calls.
 */
package com.dalvaren.maoqiudaily.domain

import com.dalvaren.maoqiudaily.data.TrainingCourse
import com.dalvaren.maoqiudaily.data.TrainingCourseStep
import com.dalvaren.maoqiudaily.data.TrainingSessionLog
import kotlin.math.roundToInt

object TrainingPlanEngine {
    /**
     * Each course has three steps and a target of 21 days. The order of this list matters, because
     * the first entry is the fallback returned by courseById for an unknown id.
     */
    val COURSES: List<TrainingCourse> = listOf(
        TrainingCourse(
            id = "course_loose_leash",
            titleZh = "21天随行防爆冲",
            audienceTag = "犬类推荐",
            badgeTitle = "优雅随行之星",
            targetDays = 21,
            summary = "从室内眼神关注到公园松绳随行，逐步建立牵引默契",
            steps = listOf(
                TrainingCourseStep("室内眼神锁定", "持零食至胸口，毛孩抬头对视即刻口头表扬并奖励", 120),
                TrainingCourseStep("三步停顿随行", "迈出三步停下，牵引绳松弛且毛孩主动停脚即奖励", 180),
                TrainingCourseStep("转向换向练习", "在空旷路段轻声呼名并 180° 折返，引导跟随脚步", 180)
            )
        ),
        TrainingCourse(
            id = "course_calm_nail",
            titleZh = "21天剪甲梳毛配合",
            audienceTag = "猫犬通用",
            badgeTitle = "淡定美容小模范",
            targetDays = 21,
            summary = "脱敏触碰爪垫与工具声响，告别护理挣扎与应激",
            steps = listOf(
                TrainingCourseStep("轻触爪背脱敏", "轻摸前爪 2 秒，未缩爪立即给肉泥或冻干奖励", 120),
                TrainingCourseStep("工具靠近嗅闻", "让指甲剪或梳子贴近爪部不操作，保持放松即奖励", 150),
                TrainingCourseStep("单趾演练收尾", "轻按出爪尖模拟修剪 1~2 趾，完成后给予高价值奖励", 180)
            )
        ),
        TrainingCourse(
            id = "course_recall",
            titleZh = "21天呼唤稳定召回",
            audienceTag = "猫犬通用",
            badgeTitle = "一呼百应小雷达",
            targetDays = 21,
            summary = "强化名字与正向回报联结，提升居家与户外回身响应率",
            steps = listOf(
                TrainingCourseStep("近距名字响应", "相距 2 米清晰呼名，回头奔来立刻双手给予奖励", 120),
                TrainingCourseStep("跨房间捉迷藏", "在另一房间呼名并轻拍腿面，找到后热情夸奖", 180),
                TrainingCourseStep("轻干扰下召回", "放置静态玩具时呼唤归位，成功返身加倍奖励", 180)
            )
        ),
        TrainingCourse(
            id = "course_social_calm",
            titleZh = "21天环境声音脱敏",
            audienceTag = "猫犬通用",
            badgeTitle = "稳重探索小勇士",
            targetDays = 21,
            summary = "针对门铃、快递与户外噪音分级脱敏，降低突发吠叫惊吓",
            steps = listOf(
                TrainingCourseStep("低音量声音配对", "轻敲桌面或播放低音量门铃声，同时递上舔食零食", 120),
                TrainingCourseStep("安全垫等待引导", "引导回到专属窝垫趴下，维持 15 秒平静即奖励", 180),
                TrainingCourseStep("短时复盘安抚", "结束后慢速抚摸肩背 1 分钟，建立放松收尾仪式", 120)
            )
        ),
        TrainingCourse(
            id = "course_potty_spot",
            titleZh = "21天定点如厕养成",
            audienceTag = "幼宠推荐",
            badgeTitle = "整洁居家小标兵",
            targetDays = 21,
            summary = "抓住饭后与睡醒黄金时段，固定口令强化尿垫/猫砂盆使用",
            steps = listOf(
                TrainingCourseStep("饭后定时引导", "进食 15 分钟后轻抱或牵引至如厕区耐心等待", 180),
                TrainingCourseStep("专属口令强化", "出现嗅闻转圈动作时轻念固定口令，勿大声催促", 120),
                TrainingCourseStep("即时正向奖励", "排泄完成离开垫面 3 秒内立刻表扬并给予小零食", 90)
            )
        ),
        TrainingCourse(
            id = "course_wait_bowl",
            titleZh = "21天开饭安静等待",
            audienceTag = "猫犬通用",
            badgeTitle = "礼貌干饭小绅士",
            targetDays = 21,
            summary = "改善扑碗护食与急促吞咽，养成落碗坐等开饭口令习惯",
            steps = listOf(
                TrainingCourseStep("端碗坐姿建立", "手端食盆静止，毛孩坐下或停爪不扑跳即降低食盆", 120),
                TrainingCourseStep("3 秒等待延长", "食盆落地后手掌示意等待 3~5 秒，稳住再给开饭口令", 150),
                TrainingCourseStep("慢食轻抚脱敏", "进食间隙从远处轻声夸奖并偶尔追加一颗加餐零食", 120)
            )
        )
    )

    /**
     * A read-only result of computeProgress. badgeUnlocked uses the same threshold that picks the
     * finished stage label.
     */
    data class CourseProgress(
        val course: TrainingCourse,
        val completedDays: Int,
        val totalSessions: Int,
        val progressPercent: Int,
        val avgStars: Float,
        val stageLabel: String,
        val badgeUnlocked: Boolean
    )

    /**
     * An unrecognised or stale id quietly resolves to the first course instead of failing.
     */
    fun courseById(courseId: String): TrainingCourse =
        COURSES.firstOrNull { it.id == courseId } ?: COURSES.first()

    fun computeProgress(
        course: TrainingCourse,
        logs: List<TrainingSessionLog>
    ): CourseProgress {
        // Logs belonging to other courses are dropped, so callers may pass one mixed log list for
        // every course.
        val courseLogs = logs.filter { it.courseId == course.id }
        // Several sessions logged under the same dayKey count as a single completed day.
        val completedDays = courseLogs.map { it.dayKey }.toSet().size
        // The target is floored at 1 to avoid dividing by zero. For example, 10 days of 21 gives
        // 47.6, which rounds to 48, and extra days beyond the target are clamped to 100.
        val percent = ((completedDays.toFloat() / course.targetDays.coerceAtLeast(1)) * 100f)
            .roundToInt()
            .coerceIn(0, 100)
        // Each rating is clamped into 1..5 before averaging, and the result is rounded to one
        // decimal place. For ratings 4, 5 and 5, the sum 14 over 3 gives 4.666, times 10 is 46.67,
        // which rounds to 47 and yields 4.7. With no logs the average is 0.
        val avgStars = if (courseLogs.isEmpty()) 0f else {
            (courseLogs.sumOf { it.masteryStars.coerceIn(1, 5) }.toFloat() / courseLogs.size)
                .let { ((it * 10).roundToInt() / 10f) }
        }
        // The branches are checked in order, so the day count picks the first matching week band.
        // A count of 0 gives the not-started label, 1 to 6 gives week 1, 7 to 13 gives week 2, 14
        // up to the target minus one gives week 3, and anything from the target upward gives the
        // finished label.
        val stageLabel = when {
            completedDays == 0 -> "待启程 · 0/${course.targetDays} 天"
            completedDays < 7 -> "第 1 周·建立联结 ($completedDays/${course.targetDays} 天)"
            completedDays < 14 -> "第 2 周·稳定巩固 ($completedDays/${course.targetDays} 天)"
            completedDays < course.targetDays -> "第 3 周·习惯定型 ($completedDays/${course.targetDays} 天)"
            else -> "已完成 · 解锁「${course.badgeTitle}」"
        }
        // totalSessions counts every matching log, including repeats on the same day, unlike
        // completedDays.
        return CourseProgress(
            course = course,
            completedDays = completedDays,
            totalSessions = courseLogs.size,
            progressPercent = percent,
            avgStars = avgStars,
            stageLabel = stageLabel,
            badgeUnlocked = completedDays >= course.targetDays
        )
    }
}

/*
 * Fills the profile screen with the statistics a background task gathered. It touches views, so it
 * must run on the main thread. The task's target is cast to ProfileFragment, and every figure is
 * read from the fragment's syncListener. With action 0 it stops the refresh spinner and updates
 * the login-dependent header parts. It then either resets every widget to zero and empty lists
 * (logged out, or no statistics), or fills the totals, relative last-edit time, four stat cards, a
 * three-part ring with percentages, the recent-article, chapter and suggestion lists, five
 * milestones and the word chart. Any other action only stops the spinner.
 */
package app.ui.misc;

import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.AppSettings;
import app.common.DateFormats;
import app.model.ArticleStats;
import app.task.BackgroundTask;

import com.obvetro.memoir.ui.ProfileFragment;
import com.obvetro.widget.ProgressRingView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class ProfileUpdateTask implements Runnable {

    /**
     * 0 runs the full refresh; any other value only ends the refresh animation.
     */
    public final int action;

    /**
     * Only its target is read, and it must be a ProfileFragment or the cast throws
     * ClassCastException.
     */
    public final BackgroundTask task;

    public ProfileUpdateTask(BackgroundTask backgroundTask, int action) {
        this.action = action;
        task = backgroundTask;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (action) {
            case 0:
                // The spinner is stopped first, so it ends whichever of the two data paths
                // follows.
                SwipeRefreshLayout refreshLayout = ((ProfileFragment) this.task.target).swipeRefresh;
                if (refreshLayout != null && refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                ProfileFragment profileFragment = (ProfileFragment) this.task.target;
                // The login flag is read once and passed to both header updates, so they see the
                // same value.
                boolean logined = AppSettings.getInstance().getBoolean("KEY_BOL_LOGINED");
                profileFragment.updateUserStatus(logined);
                profileFragment.updateMembershipInfo(logined);
                // A logged-out user and a missing statistics object both lead to the same zeroed
                // screen.
                if (!logined || profileFragment.syncListener == null) {
                    profileFragment.updateBookTitle();
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("0 字");
                    // The 3-character text has its space and unit at indices 1 to 3; they shrink
                    // to 39% of the digit size. Flag 34 is Spanned.SPAN_EXCLUSIVE_INCLUSIVE.
                    spannableStringBuilder.setSpan(new RelativeSizeSpan(0.39f), 1, 3, 34);
                    profileFragment.tvTotalWords.setText(spannableStringBuilder);
                    profileFragment.tvCompletedCount.setText("0篇");
                    profileFragment.tvInprogressCount.setText("0篇");
                    profileFragment.tvLastEditTime.setText("--");
                    ProgressRingView progressRingView = profileFragment.progressRingView;
                    progressRingView.valueA = 0;
                    progressRingView.valueB = 0;
                    progressRingView.valueC = 0;
                    progressRingView.total = 0;
                    // invalidate() makes the ring redraw with the values written directly to its
                    // fields.
                    progressRingView.invalidate();
                    profileFragment.tvChartCompleted.setText("已完成 0%");
                    profileFragment.tvChartInprogress.setText("进行中 0%");
                    profileFragment.tvChartNotstarted.setText("未开始 0%");
                    ProfileAdapter profileAdapter = profileFragment.dataCardsAdapter;
                    // Each adapter gets a fresh empty list instead of having its current list
                    // cleared, so a list it shares with earlier statistics is left intact.
                    profileAdapter.items = new ArrayList<>();
                    profileAdapter.measureCardWidths(profileAdapter.items);
                    profileAdapter.notifyDataSetChanged();
                    ArticleListAdapter articleListAdapter = profileFragment.recentArticlesAdapter;
                    articleListAdapter.items = new ArrayList<>();
                    articleListAdapter.refresh();
                    // 8 is View.GONE, which hides the "view more" links when there is nothing to
                    // show.
                    profileFragment.tvViewMoreRecent.setVisibility(8);
                    CommentAdapter commentAdapter = profileFragment.chapterProgressAdapter;
                    commentAdapter.items = new ArrayList<>();
                    commentAdapter.refresh();
                    profileFragment.tvViewMoreChapter.setVisibility(8);
                    SuggestionAdapter suggestionAdapter = profileFragment.suggestionsAdapter;
                    suggestionAdapter.items = new ArrayList<>();
                    suggestionAdapter.notifyDataSetChanged();
                    MilestoneAdapter milestoneAdapter = profileFragment.milestonesAdapter;
                    milestoneAdapter.items = new ArrayList<>();
                    milestoneAdapter.notifyDataSetChanged();
                    profileFragment.wordChartView.setData(new HashMap());
                    return;
                }
                // The book title is refreshed on both paths before any statistics are shown.
                profileFragment.updateBookTitle();
                String wordsText = String.valueOf(profileFragment.syncListener.totalWords);
                StringBuilder wordsWithUnit = new StringBuilder(wordsText);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(StringUtils.withSuffix(wordsText, " 字"));
                // The span starts after the digits, so its position depends on the digit count:
                // 1234 gives a 6-character text and a span from 4 to 6. wordsWithUnit exists only
                // to supply that end index.
                int length = wordsText.length();
                spannableStringBuilder.setSpan(new RelativeSizeSpan(0.39f), length, wordsWithUnit.append(" 字").length(), 34);
                profileFragment.tvTotalWords.setText(spannableStringBuilder);
                StringBuilder completedText = new StringBuilder();
                completedText.append(profileFragment.syncListener.completedCount);
                completedText.append("篇");
                profileFragment.tvCompletedCount.setText(completedText.toString());
                StringBuilder inProgressText = new StringBuilder();
                inProgressText.append(profileFragment.syncListener.inProgressCount);
                inProgressText.append("篇");
                profileFragment.tvInprogressCount.setText(inProgressText.toString());
                // Time values of zero or below show "--".
                if (profileFragment.syncListener.lastEditTime > 0) {
                    TextView textView = profileFragment.tvLastEditTime;
                    long editTime = profileFragment.syncListener.lastEditTime;
                    if (editTime <= 0) {
                        textView.setText("--");
                    } else {
                        // Every unit is floored from the same elapsed time: 90 minutes gives
                        // minutes 90 and hours 1, so the hour branch shows 1.
                        long elapsed = System.currentTimeMillis() - editTime;
                        long minutes = elapsed / 60000;
                        long hours = elapsed / 3600000;
                        long days = elapsed / 86400000;
                        if (minutes < 60) {
                            // minutes <= 0 covers less than a minute, and also an edit time ahead
                            // of the device clock, since elapsed is then negative.
                            textView.setText(minutes <= 0 ? "刚刚" : minutes + "分钟前");
                        } else if (hours < 24) {
                            StringBuilder hoursText = new StringBuilder();
                            hoursText.append(hours);
                            hoursText.append("小时前");
                            textView.setText(hoursText.toString());
                        } else if (days < 7) {
                            StringBuilder daysText = new StringBuilder();
                            daysText.append(days);
                            daysText.append("天前");
                            textView.setText(daysText.toString());
                        } else {
                            // The pattern given at creation is replaced by applyPattern before
                            // use, so only the year test below chooses the format.
                            SimpleDateFormat simpleDateFormat = DateFormats.newLocalDateFormat("");
                            Calendar now = Calendar.getInstance();
                            Calendar edited = Calendar.getInstance();
                            edited.setTimeInMillis(editTime);
                            // Field 1 is Calendar.YEAR: edits from the current year drop it and
                            // use MM-dd, while older edits use yyyy-MM-dd.
                            int year = now.get(1);
                            if (edited.get(1) == year) {
                                simpleDateFormat.applyPattern("MM-dd");
                            } else {
                                simpleDateFormat.applyPattern("yyyy-MM-dd");
                            }
                            textView.setText(simpleDateFormat.format(edited.getTime()));
                        }
                    }
                } else {
                    profileFragment.tvLastEditTime.setText("--");
                }
                // Four cards in display order: article, content, chapter and overview statistics.
                ArrayList cards = new ArrayList();
                ProfileItem articleCard = new ProfileItem("文章统计");
                articleCard.items = new ArrayList();
                // Each "most" figure shows a value built from its count and unit when the count is
                // positive, and "--" otherwise; updatedAt is assigned the matching article id
                // field.
                String mostWordsText = profileFragment.syncListener.longestArticleWords > 0 ? StringUtils.appendValue(new StringBuilder(), profileFragment.syncListener.longestArticleWords, "字") : "--";
                LabeledValue2 mostWordsItem = new LabeledValue2("字数最多", mostWordsText);
                mostWordsItem.updatedAt = profileFragment.syncListener.longestArticleId;
                articleCard.items.add(mostWordsItem);
                String mostRecordingsText = profileFragment.syncListener.audioCount > 0 ? StringUtils.appendValue(new StringBuilder(), profileFragment.syncListener.audioCount, "段") : "--";
                LabeledValue2 mostRecordingsItem = new LabeledValue2("录音最多", mostRecordingsText);
                mostRecordingsItem.updatedAt = profileFragment.syncListener.mostAudioArticleId;
                articleCard.items.add(mostRecordingsItem);
                String mostImagesText = profileFragment.syncListener.imageCount > 0 ? StringUtils.appendValue(new StringBuilder(), profileFragment.syncListener.imageCount, "张") : "--";
                LabeledValue2 mostImagesItem = new LabeledValue2("图片最多", mostImagesText);
                mostImagesItem.updatedAt = profileFragment.syncListener.mostImageArticleId;
                articleCard.items.add(mostImagesItem);
                String mostVideosText = profileFragment.syncListener.videoCount > 0 ? StringUtils.appendValue(new StringBuilder(), profileFragment.syncListener.videoCount, "个") : "--";
                LabeledValue2 mostVideosItem = new LabeledValue2("视频最多", mostVideosText);
                mostVideosItem.updatedAt = profileFragment.syncListener.mostVideoArticleId;
                articleCard.items.add(mostVideosItem);
                cards.add(articleCard);
                ProfileItem contentCard = new ProfileItem("内容统计");
                contentCard.items = new ArrayList();
                // Paragraph and chapter counts are shown even when zero, unlike the "most" figures
                // above.
                contentCard.items.add(new LabeledValue2("总段落数", StringUtils.appendValue(new StringBuilder(), profileFragment.syncListener.contentCount, "段")));
                contentCard.items.add(new LabeledValue2("AI生成段落", StringUtils.appendValue(new StringBuilder(), profileFragment.syncListener.aiGenCount, "段")));
                LabeledValue2 manualItem = new LabeledValue2("手动创作段落", StringUtils.appendValue(new StringBuilder(), profileFragment.syncListener.manualCount, "段"));
                LabeledValue2 averageItem = new LabeledValue2("平均每篇字数", StringUtils.appendValue(new StringBuilder(), profileFragment.syncListener.averageWords, "字"));
                // The manual and average items are created first but added after the first two,
                // which keeps the order total, AI, manual, average.
                contentCard.items.add(manualItem);
                contentCard.items.add(averageItem);
                cards.add(contentCard);
                ProfileItem chapterCard = new ProfileItem("章节统计");
                chapterCard.items = new ArrayList();
                chapterCard.items.add(new LabeledValue2("总章节数", StringUtils.appendValue(new StringBuilder(), profileFragment.syncListener.chapterCount, "个")));
                chapterCard.items.add(new LabeledValue2("一级章节数", StringUtils.appendValue(new StringBuilder(), profileFragment.syncListener.topChapterCount, "个")));
                chapterCard.items.add(new LabeledValue2("最深层级", StringUtils.appendValue(new StringBuilder(), profileFragment.syncListener.chapterDepth, "层")));
                // Completeness is all or nothing: "100%" once there is at least one article and
                // one chapter, otherwise "0%".
                String completenessText = (profileFragment.syncListener.articleCount <= 0 || profileFragment.syncListener.chapterCount <= 0) ? "0%" : "100%";
                LabeledValue2 completenessItem = new LabeledValue2("结构完整度", completenessText);
                chapterCard.items.add(completenessItem);
                cards.add(chapterCard);
                ProfileItem overviewCard = new ProfileItem("创作速览");
                overviewCard.items = new ArrayList();
                // A new yyyy-MM-dd formatter in the default locale is built here, and a
                // first-create time of zero or below shows "--".
                overviewCard.items.add(new LabeledValue2("首次创作", profileFragment.syncListener.firstCreateTime > 0 ? new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(profileFragment.syncListener.firstCreateTime)) : "--"));
                overviewCard.items.add(new LabeledValue2("创作天数", StringUtils.appendValue(new StringBuilder(), profileFragment.syncListener.creationDays, "天")));
                overviewCard.items.add(new LabeledValue2("AI对话轮次", StringUtils.appendValue(new StringBuilder(), profileFragment.syncListener.aiChatCount, "轮")));
                String aiRatioText;
                // Guarded against a zero denominator and truncated by the int cast: 1 AI paragraph
                // out of 3 gives 33.33 and shows "33%".
                if (profileFragment.syncListener.contentCount > 0) {
                    ArticleStats websiteSubscriptionStatus = profileFragment.syncListener;
                    aiRatioText = (int) ((((double) websiteSubscriptionStatus.aiGenCount) * 100.0d) / ((double) websiteSubscriptionStatus.contentCount)) + "%";
                } else {
                    aiRatioText = "0%";
                }
                LabeledValue2 aiRatioItem = new LabeledValue2("AI创作内容占比", aiRatioText);
                overviewCard.items.add(aiRatioItem);
                cards.add(overviewCard);
                ProfileAdapter profileAdapter2 = profileFragment.dataCardsAdapter;
                // The adapter holds this new list, so it no longer shares the previous card list.
                profileAdapter2.items = cards;
                profileAdapter2.measureCardWidths(cards);
                profileAdapter2.notifyDataSetChanged();
                ProgressRingView ring = profileFragment.progressRingView;
                int completed = profileFragment.syncListener.completedCount;
                int inProgress = profileFragment.syncListener.inProgressCount;
                int notStarted = profileFragment.syncListener.notStartedCount;
                ring.valueA = completed;
                ring.valueB = inProgress;
                ring.valueC = notStarted;
                // The ring total is the sum of its three parts, so a zero total means no articles
                // in any state.
                ring.total = completed + inProgress + notStarted;
                ring.invalidate();
                int total = profileFragment.syncListener.completedCount + profileFragment.syncListener.inProgressCount + profileFragment.syncListener.notStartedCount;
                // The total > 0 check avoids division by zero. Each share is truncated on its own,
                // so the three may add up to less than 100: counts 1, 1, 1 give 33% each, 99% in
                // all.
                if (total > 0) {
                    float totalFloat = (float) total;
                    int completedPercent = (int) (((float) profileFragment.syncListener.completedCount) * 100.0f / totalFloat);
                    int inProgressPercent = (int) (100.0f * ((float) profileFragment.syncListener.inProgressCount) / totalFloat);
                    int notStartedPercent = (int) (100.0f * ((float) profileFragment.syncListener.notStartedCount) / totalFloat);
                    profileFragment.tvChartCompleted.setText("已完成 " + completedPercent + "%");
                    profileFragment.tvChartInprogress.setText("进行中 " + inProgressPercent + "%");
                    profileFragment.tvChartNotstarted.setText("未开始 " + notStartedPercent + "%");
                } else {
                    profileFragment.tvChartCompleted.setText("已完成 0%");
                    profileFragment.tvChartInprogress.setText("进行中 0%");
                    profileFragment.tvChartNotstarted.setText("未开始 0%");
                }
                // 0 is View.VISIBLE and 8 is View.GONE, so the link appears only when the list has
                // items.
                profileFragment.tvViewMoreRecent.setVisibility(profileFragment.syncListener.recentArticles.size() > 0 ? 0 : 8);
                ArticleListAdapter articleListAdapter2 = profileFragment.recentArticlesAdapter;
                // The adapter receives the statistics object's own list, not a copy, so later
                // changes to that list reach the adapter.
                articleListAdapter2.items = profileFragment.syncListener.recentArticles;
                articleListAdapter2.refresh();
                profileFragment.tvViewMoreChapter.setVisibility(profileFragment.syncListener.chapterProgress.size() > 0 ? 0 : 8);
                CommentAdapter commentAdapter2 = profileFragment.chapterProgressAdapter;
                commentAdapter2.items = profileFragment.syncListener.chapterProgress;
                commentAdapter2.refresh();
                SuggestionAdapter suggestionAdapter2 = profileFragment.suggestionsAdapter;
                suggestionAdapter2.items = profileFragment.syncListener.suggestions;
                suggestionAdapter2.notifyDataSetChanged();
                // Five milestones in a fixed order; reached is reused for each check, and
                // unfinished word milestones show the current total against the target.
                ArrayList milestones = new ArrayList();
                String doneText = "[完成]";
                // The first milestone is always marked complete.
                milestones.add(new Achievement("开始创作", "[完成]", true));
                boolean reached;
                // The first-article milestone needs at least one article of any state.
                if (profileFragment.syncListener.articleCount > 0) {
                    reached = true;
                } else {
                    reached = false;
                }
                milestones.add(new Achievement("首篇文章", reached ? "[完成]" : "[未完成]", reached));
                if (profileFragment.syncListener.totalWords >= 1000) {
                    reached = true;
                } else {
                    reached = false;
                }
                String thousandText = reached ? "[完成]" : "[" + profileFragment.syncListener.totalWords + "/1000]";
                milestones.add(new Achievement("千字作者", thousandText, reached));
                // This threshold is 50000 total words; below it, the label shows the current total
                // over 50000.
                if (profileFragment.syncListener.totalWords >= 50000) {
                    reached = true;
                } else {
                    reached = false;
                }
                String tenThousandText = reached ? "[完成]" : "[" + profileFragment.syncListener.totalWords + "/50000]";
                milestones.add(new Achievement("万字作者", tenThousandText, reached));
                // This milestone is based on completed articles; until there are 10, its label is
                // built from "[", the completed count and "/10]".
                boolean tenArticlesDone = profileFragment.syncListener.completedCount >= 10;
                String tenArticlesText = !tenArticlesDone ? StringUtils.appendValue(new StringBuilder("["), profileFragment.syncListener.completedCount, "/10]") : doneText;
                milestones.add(new Achievement("完成10篇文章", tenArticlesText, tenArticlesDone));
                MilestoneAdapter milestoneAdapter2 = profileFragment.milestonesAdapter;
                milestoneAdapter2.items = milestones;
                milestoneAdapter2.notifyDataSetChanged();
                // The chart gets the statistics map directly; the logged-out path passes an empty
                // map instead.
                profileFragment.wordChartView.setData(profileFragment.syncListener.pathWordCounts);
                return;
            // Any action other than 0 only ends a running refresh animation and leaves the rest of
            // the screen untouched.
            default:
                SwipeRefreshLayout swipeRefreshLayout = ((ProfileFragment) this.task.target).swipeRefresh;
                if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                return;
        }
    }
}

package app.ui.misc;

import android.os.Handler;

import app.writing.WritingDao;

import com.obvetro.memoir.ui.ProfileFragment;

import java.util.ArrayList;

/** <code>ProfileLoadThread</code> loads articles asynchronously for the profile page. **/
public final class ProfileLoadThread extends Thread {
    public final ProfileFragment fragment;
    public final int type;
    public final String label;

    public ProfileLoadThread(ProfileFragment fragment, int type, String label) {
        this.fragment = fragment;
        this.type = type;
        this.label = label;
    }

    @Override
    public void run() {
        final int type = this.type;
        final ProfileFragment fragment = this.fragment;
        try {
            // A negative user id means nobody is signed in, so nothing is loaded and the list is
            // left as it is.
            if (fragment.userId < 0) return;
            WritingDao dao = new WritingDao(fragment.getContext());
            dao.openDatabase();
            final ArrayList list = dao.queryArticlesByStatus(type, fragment.userId);
            dao.close();
            Handler handler = fragment.syncHandler;
            // A null handler drops the loaded result without telling anyone.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        fragment.setLabelTextColor(label, type);
                        fragment.latestArticleList.clear();
                        fragment.latestArticleList.addAll(list);
                        int itemCount = fragment.recentArticlesAdapter.getItemCount();
                        // The whole data set is reported as changed, so rows inserted or removed
                        // when the new list's size differs are included.
                        fragment.recentArticlesAdapter.notifyDataSetChanged();
                    }
                });
                // Then the list opens in ArticleListDialog under the label (i_2's default kind).
                handler.post(new android.support.v4.media.i_2(list, this, 29));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

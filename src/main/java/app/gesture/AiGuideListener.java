package app.gesture;

/**
 * 编辑框菜单“AI向导”的回调宿主（CustomEditView 取出实现类里的页面来启动 AI 向导）
 */
public interface AiGuideListener {
}

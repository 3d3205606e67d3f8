package app.ads;

class ScrollToLastTask implements Runnable {
    final ConversationFragment.ListScrollHandler holder;

    ScrollToLastTask(ConversationFragment.ListScrollHandler holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // Selects the last adapter row; an empty adapter gives index -1.
        this.holder.fragment.listView.setSelection(this.holder.fragment.conversationAdapter.getCount() - 1);
    }
}

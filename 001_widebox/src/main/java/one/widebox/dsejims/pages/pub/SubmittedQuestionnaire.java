/*
 * Page shown for an answer that was already submitted. QA.beginRender sets its session-persisted
 * showPor before redirecting here, and that flag picks the prompt message key.
 */
package one.widebox.dsejims.pages.pub;

import one.widebox.dsejims.base.PublicPage;

import org.apache.tapestry5.annotations.Persist;
import org.apache.tapestry5.ioc.Messages;
import org.apache.tapestry5.ioc.annotations.Inject;

public class SubmittedQuestionnaire extends PublicPage {
    @Inject
    private Messages messages;
    @Persist
    private boolean showPor;

    public boolean isShowPor() {
        return showPor;
    }

    public void setShowPor(boolean showPor) {
        this.showPor = showPor;
    }

    public String getPromptText() {
        return messages.get(showPor ? "promptPor" : "prompt");
    }
}

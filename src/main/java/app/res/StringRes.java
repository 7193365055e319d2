/*
 * Holds int constants used as string resource ids. The OpenFileDialog group and ShareAction take
 * their values from the application's generated R.string class, and the remaining entries are
 * fixed literals. The class has only static final fields and runs no code.
 */
package app.res;

public final class StringRes {

        /**
         * Set from R.string rather than from a literal, so these stay in step with the ids the
         * resource build assigns.
         */
        public static final int OpenFileDialogDelete= com.melnotro.worldradio.R.string.OpenFileDialogDelete;
        public static final int OpenFileDialogEmptyList= com.melnotro.worldradio.R.string.OpenFileDialogEmptyList;
        public static final int OpenFileDialogFolderCreated= com.melnotro.worldradio.R.string.OpenFileDialogFolderCreated;
        public static final int OpenFileDialogFolderDeleted= com.melnotro.worldradio.R.string.OpenFileDialogFolderDeleted;
        public static final int OpenFileDialogFolderName= com.melnotro.worldradio.R.string.OpenFileDialogFolderName;
        public static final int OpenFileDialogNewFolder= com.melnotro.worldradio.R.string.OpenFileDialogNewFolder;
        public static final int OpenFileDialogRename= com.melnotro.worldradio.R.string.OpenFileDialogRename;
        public static final int OpenFileDialogRenamedTo= com.melnotro.worldradio.R.string.OpenFileDialogRenamedTo;
        public static final int OpenFileDialogUnableCreate= com.melnotro.worldradio.R.string.OpenFileDialogUnableCreate;
        public static final int ShareAction= com.melnotro.worldradio.R.string.ShareAction;
        /**
         * Literal ids are compile-time constants copied into every class that reads them, so they
         * do not follow a resource rebuild. A stale value would resolve to whichever string then
         * carries that number, or to none.
         */
        public static final int abc_action_bar_home_description=2131886090;
        public static final int abc_action_bar_up_description=2131886091;
        public static final int abc_action_menu_overflow_description=2131886092;
        public static final int abc_action_mode_done=2131886093;
        public static final int abc_activity_chooser_view_see_all=2131886094;
        public static final int abc_activitychooserview_choose_application=2131886095;
        public static final int abc_capital_off=2131886096;
        public static final int abc_capital_on=2131886097;
        public static final int abc_search_hint=2131886108;
        public static final int abc_searchview_description_clear=2131886109;
        public static final int abc_searchview_description_query=2131886110;
        public static final int abc_searchview_description_search=2131886111;
        public static final int abc_searchview_description_submit=2131886112;
        public static final int abc_searchview_description_voice=2131886113;
        public static final int abc_shareactionprovider_share_with=2131886114;
        public static final int abc_shareactionprovider_share_with_application=2131886115;
        public static final int abc_toolbar_collapse_description=2131886116;
        /**
         * As with the entries above, the literal values ascend in the same order as the names.
         */
        public static final int status_bar_notification_info_overflow=2131886284;
        public static final int v7_preference_off=2131886295;
        public static final int v7_preference_on=2131886296;
    }

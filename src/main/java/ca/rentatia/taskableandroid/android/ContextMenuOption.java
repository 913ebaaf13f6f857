package ca.rentatia.taskableandroid.android;

/**
 * Used to tie in with the TaskRowListener and the order of icons on the task listView
 */
enum ContextMenuOption {
    /**
     * Ordinals are icon slots in TaskRowListener; reordering changes what each column runs.
     */
    REMIND,
    EDIT,
    IMPORTANT,
    SHARE
}

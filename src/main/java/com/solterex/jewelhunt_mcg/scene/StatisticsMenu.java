/*
 * Builds the statistics menu, whose buttons each carry an integer tag that clickedMenuButton
 * switches on. Overall, current-session and current-game buttons go straight to a text screen
 * built by gotoStatsScreen. The by-type and by-difficulty buttons push selection menus instead,
 * and the public static gotoStatDetailScreen methods build the matching titled screen for one game
 * type or difficulty level. Reset asks for confirmation before clearing the statistics. Every
 * stats screen pauses the jewel glow of the MainScene while it is shown and resumes it when it
 * goes away.
 */
package com.solterex.jewelhunt_mcg.scene;

import com.solterex.jewelhunt_mcg.R;
import com.solterex.jewelhunt_mcg.Strings;
import com.solterex.jewelhunt_mcg.game.GameBoard;
import com.solterex.jewelhunt_mcg.game.statistics.Statistics;
import com.solterex.ui.control.Button;
import com.solterex.ui.control.DialogView;
import com.solterex.ui.control.Menu;
import com.solterex.ui.control.MenuView;

class StatisticsMenu extends FlashyButtonMenu {

    /**
     * Tags passed to addButton and matched in clickedMenuButton, so each value must stay distinct;
     * a tag with no case is ignored.
     */
    private static final int OVERALL_IDX                    = 1;
    private static final int CURRENT_SESSION_IDX          = 2;
    private static final int CURRENT_GAME_IDX             = 3;
    private static final int BY_TYPE_IDX                    = 4;
    private static final int BY_DIFFICULTY_IDX              = 5;
    private static final int RESET_IDX                      = 6;
    

    /**
     * Button order here is the on-screen order; the tag, not the position, decides what a click
     * does.
     */
    StatisticsMenu(MenuView parent) {
        super( parent, Strings.getString(R.string.STATISTICS_STR), false);
        setDefaultActionGenerator(new FlyInActionGenerator());
        
        addButton( Strings.getString(R.string.OVERALL_STR), OVERALL_IDX); 
        addButton( Strings.getString(R.string.CURRENT_SESSION_STR), CURRENT_SESSION_IDX); 
        addButton( Strings.getString(R.string.CURRENT_GAME_STR), CURRENT_GAME_IDX); 
        addButton( Strings.getString(R.string.STATS_BY_GAME_TYPE_STR), BY_TYPE_IDX); 
        addButton( Strings.getString(R.string.STATS_BY_DIFFICULTY_STR), BY_DIFFICULTY_IDX); 
        addButton( Strings.getString(R.string.RESET_STATS_STR), RESET_IDX); 
    }
    
    /**
     * Runs for each menu button click; only the reset case changes state itself, the rest push a
     * new menu onto parent.
     */
    @Override
    protected void clickedMenuButton(int tag, Button button) {
        switch( tag ) {
            case OVERALL_IDX :
                gotoStatsScreen(parent, Strings.getString(R.string.OVERALL_STR), Statistics.getStatsForOverall()); 
                break;
                
            case CURRENT_SESSION_IDX :
                gotoStatsScreen(parent, Strings.getString(R.string.CURRENT_SESSION_STR), Statistics.getStatsForCurrentSession());
                break;
                
            case CURRENT_GAME_IDX :
                gotoStatsScreen(parent, Strings.getString(R.string.CURRENT_GAME_STR), Statistics.getStatsForCurrentGame());
                break;
                
            case BY_TYPE_IDX :
                parent.pushMenu(new GameTypeSelectionMenu(parent, false, false),true);
                break;
                
            case BY_DIFFICULTY_IDX :
                parent.pushMenu(new DifficultySelectionMenu(parent, (byte) -1, false, false) ,true);
                break;
                
            case RESET_IDX :
                // Overwrites the tag TextOnlyButton.click just stored, so FlyInActionGenerator
                // sees -1 rather than RESET_IDX for this click.
                FlyInActionGenerator.lastButtonTag = -1;
                confirmReset();
                break;
        }
    }
    
    /**
     * Shows a two-option dialog whose array is {YES, NO}, so the YES label sits at response index
     * 0; statistics are cleared only from the callback, after the player answers.
     */
    private void confirmReset() {
        String cancel = Strings.getString(R.string.NO_STR).toUpperCase();
        String ok =  Strings.getString(R.string.YES_STR).toUpperCase();
        DialogView.ask(new DialogView.DialogListener() {
            @Override
            public void dialogComplete(DialogView dialog) {
                
                // Index 0 is the first option, the upper-cased YES; any other answer closes the
                // dialog and changes nothing.
                if ( dialog.getResponseIndex() == 0) {
                    Statistics.resetStats();
                    String dismiss = Strings.getString(R.string.OK_STR).toUpperCase();
                    // The acknowledgement dialog has no listener, so dismissing it does nothing
                    // further.
                    DialogView.ask(null, Strings.getString(R.string.STATS_HAVE_BEEN_RESET_STR),new String[] { dismiss } );
                }
                
            }
        }, Strings.getString(R.string.CONFIRM_RESET_STATS_STR),new String[] { ok,cancel } );
        
    }
    
    /**
     * Any type other than TIMED_GAME or QUICK_CHALLENGE_GAME gets the classic title, but the
     * statistics still come from getStatsForGameType with the given type.
     */
    public static void gotoStatDetailScreenForGameType( byte type, MenuView parent) {
        String title = Strings.getString(R.string.CLASSIC_GAME_STR);
        if ( type == GameBoard.TIMED_GAME)
            title = Strings.getString(R.string.TIMED_GAME_STR);
        else
        if ( type == GameBoard.QUICK_CHALLENGE_GAME)
            title = Strings.getString(R.string.QUICK_CHALLENGE_GAME_STR);
        
        gotoStatsScreen(parent, title, Statistics.getStatsForGameType(type));
    }
    
    /**
     * Same fallback pattern: any level other than MEDIUM or HARD is titled as easy, while the data
     * is fetched for the level actually passed.
     */
    public static void gotoStatDetailScreenForDifficulty( byte level, MenuView parent) {
        String title = Strings.getString(R.string.EASY_STR);
        if ( level == GameBoard.MEDIUM_DIFFICULTY)
            title = Strings.getString(R.string.MEDIUM_STR);
        else
        if ( level == GameBoard.HARD_DIFFICULTY)
            title = Strings.getString(R.string.HARD_STR);
        gotoStatsScreen(parent, title, Statistics.getStatsForDifficulty(level));
    }
    
    /**
     * Shared by all paths that show statistics text; pushes a one-page menu holding body as a text
     * area.
     */
    private static void gotoStatsScreen( MenuView parent, String title, String body) {
        
        // A null body from Statistics is shown as the no-game message rather than an empty page.
        if ( body == null )
            body = Strings.getString(R.string.NO_GAME_STR);
        // parent.getScene() is cast to MainScene in both hooks, so this screen may only be pushed
        // on a view whose scene is a MainScene, or a ClassCastException is thrown.
        Menu nextMenu = new FlashyButtonMenu( parent, title, false) {
            
            @Override
            public void menuWillAppear(boolean animated) {
                // Pause the sparkle of the jewels
                MainScene mainScene = (MainScene) parent.getScene();
                mainScene.pauseGlowing();
                super.menuWillAppear(animated);
            }
            
            @Override
            public void menuWillDisappear(boolean animated) {
                // Pairs with the pause in menuWillAppear so the glow is restored whenever this
                // screen leaves.
                MainScene mainScene = (MainScene) parent.getScene();
                mainScene.resumeGlowing();
                super.menuWillDisappear(animated);
            }
            
        };
        // Text area is added with tag 0, which matches none of the menu tags above.
        nextMenu.setDefaultActionGenerator(new FlyInActionGenerator());
        nextMenu.addTextArea( body, 0);
        parent.pushMenu(nextMenu,true);

    }

}

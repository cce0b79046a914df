/*
 * Registers every web action the server answers with, giving each a reference to the application
 * before handing it to the processor. Registration order is the order the processor tries patterns
 * in, so an earlier action wins whenever two patterns could match the same URI. The registered
 * instances act as templates: the processor clones one per request, and the shallow clone keeps
 * the application reference set here.
 */
package rennoren.web;

import rennoren.RennoRenApp;
import rennoren.web.actions.AddITunesDjAction;
import rennoren.web.actions.AuthenticateAction;
import rennoren.web.actions.BaseAction;
import rennoren.web.actions.DeleteGroupAction;
import rennoren.web.actions.DeleteUserAction;
import rennoren.web.actions.DownloadSongAction;
import rennoren.web.actions.FaviconAction;
import rennoren.web.actions.GetAlbumCoverAction;
import rennoren.web.actions.GetAlbumsForArtistAction;
import rennoren.web.actions.GetAlbumsSongsAction;
import rennoren.web.actions.GetAllPlaylistsAction;
import rennoren.web.actions.GetArtistsForGenreAction;
import rennoren.web.actions.GetGroupDataAction;
import rennoren.web.actions.GetGroupsAction;
import rennoren.web.actions.GetPlaylistLinkAction;
import rennoren.web.actions.GetSongLinkAction;
import rennoren.web.actions.GetUserDataAction;
import rennoren.web.actions.GetUsersAction;
import rennoren.web.actions.LogoutAction;
import rennoren.web.actions.MainPageAction;
import rennoren.web.actions.PlayNextITunesDjAction;
import rennoren.web.actions.PlayerAction;
import rennoren.web.actions.PlaylistsAction;
import rennoren.web.actions.PlaylistsPageAction;
import rennoren.web.actions.RateItemAction;
import rennoren.web.actions.SaveGroupAction;
import rennoren.web.actions.SaveUserAction;
import rennoren.web.actions.SearchAction;
import rennoren.web.actions.SongAction;
import rennoren.web.actions.TestAction;

public class RennoRenActionsConfigurer
{
    private RennoRenApp app;
    /**
     * Shared processor that ends up holding the registered templates.
     */
    private ActionProcessor actions;

    public RennoRenActionsConfigurer(RennoRenApp app, ActionProcessor actions)
    {
        this.app = app;
        this.actions = actions;
    }

    /**
     * Meant to run once before requests arrive; a second call adds a second set of templates
     * behind the first, and those are never reached.
     */
    public void configure()
    {
        addAction( new FaviconAction() );
        addAction( new SongAction() );
        addAction( new GetAlbumCoverAction() );
        addAction( new DownloadSongAction() );
        addAction( new PlayerAction() );
        addAction( new TestAction() );
        addAction( new AddITunesDjAction() );
        addAction( new PlaylistsAction() );
        addAction( new PlaylistsPageAction() );
        addAction( new PlayNextITunesDjAction() );
        addAction( new GetAlbumsSongsAction() );
        addAction( new SearchAction() );
        addAction( new GetArtistsForGenreAction() );
        addAction( new GetAlbumsForArtistAction() );

        addAction( new MainPageAction() );

        addAction( new AuthenticateAction() );
        addAction( new LogoutAction() );
        addAction( new GetGroupsAction() );
        addAction( new GetUsersAction() );
        addAction( new GetGroupDataAction() );
        addAction( new GetUserDataAction() );
        addAction( new SaveGroupAction() );
        addAction( new SaveUserAction() );
        addAction( new DeleteGroupAction() );
        addAction( new DeleteUserAction() );
        addAction( new RateItemAction() );
        addAction( new GetAllPlaylistsAction() );
        addAction( new GetPlaylistLinkAction() );
        addAction( new GetSongLinkAction() );
    }

    /**
     * setApp must come first: once added, the template is cloned per request and each clone copies
     * the app field as it stands. Taking BaseAction rather than Action is what makes setApp
     * available.
     */
    private void addAction(BaseAction action)
    {
        action.setApp(app);
        actions.addAction(action);
    }
}

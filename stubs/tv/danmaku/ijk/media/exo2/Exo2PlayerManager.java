// Stand-in for GSYVideoPlayer's Exo2PlayerManager (not served): only names the ExoPlayer engine
// for PlayerFactory.setPlayManager, which records the choice.
package tv.danmaku.ijk.media.exo2;

public class Exo2PlayerManager {
}

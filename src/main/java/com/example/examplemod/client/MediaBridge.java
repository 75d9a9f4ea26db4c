/*
 * Tracks what the Windows media session is playing and drives playback for a lyrics overlay. start
 * launches one daemon thread that runs a looping PowerShell script, parses each JSON line it
 * prints and publishes a MediaTrack into the shared CURRENT reference, which current() hands to
 * any thread. previous, togglePlayPause and next press media keys through user32 via JNA, and fall
 * back to a PowerShell child process if that call throws. seek updates CURRENT at once and asks
 * the chosen session to jump in a background PowerShell process. A short cooldown stops the bridge
 * thread from overwriting that new position with stale snapshots.
 */
package com.example.examplemod.client;

import com.example.examplemod.gownojakies;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.jna.Library;
import com.sun.jna.Native;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public final class MediaBridge {
    /**
     * Latest snapshot, shared between the bridge thread, seek callers and readers of current(); it
     * is only ever replaced with a new MediaTrack, so readers see one consistent record, and it
     * starts and resets to MediaTrack.NONE.
     */
    private static final AtomicReference<MediaTrack> CURRENT = new AtomicReference<>(MediaTrack.NONE);
    /**
     * Guards start so that at most one bridge thread is ever created, even if several threads call
     * start at once.
     */
    private static final AtomicBoolean STARTED = new AtomicBoolean();

    private MediaBridge() {}

    private interface Win32User32 extends Library {
        /**
         * The user32 library is loaded when this interface is first used; if loading fails, the
         * resulting error surfaces inside sendMediaKey, whose Throwable catch routes the key to
         * the PowerShell fallback.
         */
        Win32User32 INSTANCE = Native.load("user32", Win32User32.class);
        void keybd_event(byte bVk, byte bScan, int dwFlags, int dwExtraInfo);
    }

    /**
     * Returns the snapshot as it is now, without blocking; callers get MediaTrack.NONE before the
     * bridge has produced data, on non-Windows systems, and for two seconds after each PowerShell
     * restart.
     */
    public static MediaTrack current() {
        return CURRENT.get();
    }

    public static void previous() { sendMediaKey((byte) 0xB1, "0xB1"); }
    public static void togglePlayPause() { sendMediaKey((byte) 0xB3, "0xB3"); }
    public static void next() { sendMediaKey((byte) 0xB0, "0xB0"); }

    /**
     * Sends a press and then a release of the given virtual key; the hex text is the same code in
     * the literal form the PowerShell fallback splices into its script.
     */
    private static void sendMediaKey(byte vk, String fallbackHex) {
        try {
            Win32User32.INSTANCE.keybd_event(vk, (byte) 0, 0, 0);
            // Flag 2 is the Win32 key-up flag, so this second call releases the key pressed by the
            // first; without it the key would stay logically held.
            Win32User32.INSTANCE.keybd_event(vk, (byte) 0, 2, 0);
        } catch (Throwable t) {
            gownojakies.LOGGER.debug("JNA keybd_event failed, falling back to powershell: {}", t.getMessage());
            executeMediaKeyFallback(fallbackHex);
        }
    }

    /**
     * Deadline on the System.nanoTime clock until which readSnapshot keeps the locally set
     * position for the same title; volatile because seek writes it on the caller's thread while
     * the bridge thread reads it.
     */
    private static volatile long seekCooldownUntilNanos = 0L;

    /**
     * Negative targets are clamped to zero, so seek(-500) asks for position 0. If a track is
     * known, CURRENT is updated at once with the new position and a fresh timestamp, and the
     * cooldown is set 1.5 seconds ahead. The system call runs on a daemon thread either way.
     */
    public static void seek(long targetMillis) {
        MediaTrack cur = CURRENT.get();
        long clampedMillis = Math.max(0L, targetMillis);
        if (cur.hasTrack()) {
            seekCooldownUntilNanos = System.nanoTime() + 1_500_000_000L;
            // Rebuilds the record with only the position and timestamp changed, so the overlay
            // jumps immediately instead of waiting for the session to report the new position.
            CURRENT.set(new MediaTrack(cur.source(), cur.title(), cur.artist(), cur.playing(), clampedMillis, cur.durationMillis(), System.nanoTime()));
        }

        Thread actionThread = new Thread(() -> {
            try {
                // The session is chosen in this order: a playing Spotify session, any playing
                // session, the system's current session, any Spotify session, then the first one
                // listed. The position is sent in 100-nanosecond ticks, so 90000 ms becomes
                // 900000000 ticks. Any PowerShell error is swallowed.
                String cmd = "$ErrorActionPreference = 'SilentlyContinue'; try { " +
                             "[System.Reflection.Assembly]::LoadWithPartialName('System.Runtime.WindowsRuntime') | Out-Null; " +
                             "[Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager, Windows.Media, ContentType = WindowsRuntime] | Out-Null; " +
                             "function Await-WinRt([object] $operation, [Type] $resultType) { " +
                             "$method = [System.WindowsRuntimeSystemExtensions].GetMethods() | Where-Object { $_.Name -eq 'AsTask' -and $_.GetParameters().Count -eq 1 -and $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1' } | Select-Object -First 1; " +
                             "if ($null -eq $method) { return $null }; " +
                             "$task = $method.MakeGenericMethod($resultType).Invoke($null, @($operation)); " +
                             "return $task.GetAwaiter().GetResult(); " +
                             "}; " +
                             "$manager = Await-WinRt ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]); " +
                             "if ($null -ne $manager) { " +
                             "$sessions = @($manager.GetSessions()); " +
                             "$session = @($sessions | Where-Object { $_.SourceAppUserModelId -match '(?i)spotify' -and $_.GetPlaybackInfo().PlaybackStatus.ToString() -eq 'Playing' } | Select-Object -First 1)[0]; " +
                             "if ($null -eq $session) { $session = @($sessions | Where-Object { $_.GetPlaybackInfo().PlaybackStatus.ToString() -eq 'Playing' } | Select-Object -First 1)[0] }; " +
                             "if ($null -eq $session) { $session = $manager.GetCurrentSession() }; " +
                             "if ($null -eq $session) { $session = @($sessions | Where-Object { $_.SourceAppUserModelId -match '(?i)spotify' } | Select-Object -First 1)[0] }; " +
                             "if ($null -eq $session -and $sessions.Count -gt 0) { $session = $sessions[0] }; " +
                             "if ($null -ne $session) { " +
                             "$ticks = [long](" + clampedMillis + " * 10000); " +
                             "$null = Await-WinRt ($session.TryChangePlaybackPositionAsync($ticks)) ([bool]); " +
                             "}; " +
                             "}; " +
                             "} catch {}";
                // PowerShell's -EncodedCommand takes Base64 of UTF-16LE text, which also avoids
                // quoting problems on the command line.
                String encoded = Base64.getEncoder().encodeToString(cmd.getBytes(StandardCharsets.UTF_16LE));
                // waitFor blocks only this worker thread until the PowerShell process ends; the
                // daemon flag lets the JVM exit even if it is still running.
                new ProcessBuilder("powershell.exe", "-NoLogo", "-NoProfile", "-NonInteractive", "-EncodedCommand", encoded).start().waitFor();
            } catch (Exception e) {
                gownojakies.LOGGER.debug("Could not seek position {}: {}", clampedMillis, e.getMessage());
            }
        }, "gownojakies-media-seek");
        actionThread.setDaemon(true);
        actionThread.start();
    }

    /**
     * Runs only after the JNA call has thrown; it compiles a small P/Invoke wrapper for
     * keybd_event inside PowerShell and presses and releases the same key there, on a daemon
     * thread so the caller does not wait for PowerShell to start.
     */
    private static void executeMediaKeyFallback(String vkHex) {
        Thread actionThread = new Thread(() -> {
            try {
                String cmd = "$wsh = New-Object -ComObject WScript.Shell; " +
                             "$null = Add-Type -MemberDefinition '[DllImport(\"user32.dll\")] public static extern void keybd_event(byte bVk, byte bScan, uint dwFlags, uint dwExtraInfo);' -Name 'Win32Key' -Namespace 'Win32' -PassThru; " +
                             "[Win32.Win32Key]::keybd_event(" + vkHex + ", 0, 0, 0); " +
                             "[Win32.Win32Key]::keybd_event(" + vkHex + ", 0, 2, 0)";
                String encoded = Base64.getEncoder().encodeToString(cmd.getBytes(StandardCharsets.UTF_16LE));
                new ProcessBuilder("powershell.exe", "-NoLogo", "-NoProfile", "-NonInteractive", "-EncodedCommand", encoded).start().waitFor();
            } catch (Exception e) {
                gownojakies.LOGGER.debug("Could not send media key {}: {}", vkHex, e.getMessage());
            }
        }, "gownojakies-media-control");
        actionThread.setDaemon(true);
        actionThread.start();
    }

    /**
     * Only the first call does anything; later calls return at once, even when the first one
     * stopped at the Windows check, so the warning is logged at most once.
     */
    public static void start() {
        if (!STARTED.compareAndSet(false, true)) {
            return;
        }

        // A missing os.name property counts as non-Windows because the default is the empty
        // string.
        if (!System.getProperty("os.name", "").toLowerCase().contains("windows")) {
            gownojakies.LOGGER.warn("Lyrics overlay is currently available on Windows only.");
            return;
        }

        Thread bridgeThread = new Thread(MediaBridge::runBridge, "gownojakies-media-bridge");
        bridgeThread.setDaemon(true);
        bridgeThread.start();
    }

    /**
     * Each pass starts the snapshot script and reads its output until the process ends or fails,
     * then clears CURRENT and waits two seconds before starting again. The loop stops only once
     * the thread is interrupted.
     */
    private static void runBridge() {
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Process process = new ProcessBuilder(
                        "powershell.exe",
                        "-NoLogo",
                        "-NoProfile",
                        "-NonInteractive",
                        "-EncodedCommand",
                        encodedScript()
                ).redirectErrorStream(true).start();

                // The script writes UTF-8 because it sets Console OutputEncoding, so titles with
                // non-ASCII characters decode correctly here.
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        readSnapshot(line);
                    }
                }
            } catch (Exception exception) {
                gownojakies.LOGGER.debug("Unable to read the Windows media session: {}", exception.getMessage());
            }

            // Once the process has ended nothing is being tracked any more, so the overlay is told
            // there is no track rather than being left with a stale one.
            CURRENT.set(MediaTrack.NONE);
            try {
                Thread.sleep(2_000);
            } catch (InterruptedException exception) {
                // Restores the interrupt flag that sleep cleared, so the while condition sees it
                // and the loop ends.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Parses one compact JSON line from the script into a new CURRENT value; lines that do not
     * start with a brace are skipped, and any parse or type error is ignored, leaving the previous
     * snapshot in place.
     */
    private static void readSnapshot(String line) {
        if (!line.startsWith("{")) {
            return;
        }

        try {
            JsonObject json = JsonParser.parseString(line).getAsJsonObject();
            String source = getString(json, "source");
            String title = clean(getString(json, "title"));
            String artist = clean(getString(json, "artist"));
            // A missing playing field counts as paused.
            boolean playing = json.has("playing") && json.get("playing").getAsBoolean();
            // Missing fields become 0 and negative values are clamped, so a reported position of
            // -40 becomes 0.
            long position = json.has("position") ? Math.max(0, json.get("position").getAsLong()) : 0L;
            long duration = json.has("duration") ? Math.max(0, json.get("duration").getAsLong()) : 0L;

            MediaTrack current = CURRENT.get();
            // Within 1.5 seconds after a seek, and only while the title matches ignoring case, the
            // position from current.currentPositionMillis() replaces the reported one. Example:
            // seek to 60000 ms; a snapshot still saying 12000 ms for the same song keeps the local
            // value. A different title ends the override early.
            if (System.nanoTime() < seekCooldownUntilNanos && current.hasTrack() && current.title().equalsIgnoreCase(title)) {
                position = current.currentPositionMillis();
            }

            // Maps the script's lowercase kind strings onto the enum; the empty source the script
            // sends when nothing is found, and any unknown value, become Source.NONE.
            MediaTrack.Source parsedSource = switch (source.toLowerCase()) {
                case "spotify" -> MediaTrack.Source.SPOTIFY;
                case "ytmusic" -> MediaTrack.Source.YOUTUBE_MUSIC;
                case "youtube" -> MediaTrack.Source.YOUTUBE;
                case "applemusic" -> MediaTrack.Source.APPLE_MUSIC;
                case "tidal" -> MediaTrack.Source.TIDAL;
                case "deezer" -> MediaTrack.Source.DEEZER;
                case "generic", "browser", "music" -> MediaTrack.Source.MEDIA_PLAYER;
                default -> MediaTrack.Source.NONE;
            };
            CURRENT.set(new MediaTrack(parsedSource, title, artist, playing, position, duration, System.nanoTime()));
        } catch (Exception error) {
            // Malformed snapshot lines are ignored
        }
    }

    private static String getString(JsonObject json, String key) {
        // Missing keys and JSON nulls both become the empty string; a nested object or array makes
        // getAsString throw, which the caller's catch drops.
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : "";
    }

    private static String clean(String value) {
        // Each control character becomes a space before trimming, so "Song\tName\n" becomes "Song
        // Name".
        return value.replaceAll("[\\p{Cntrl}]", " ").trim();
    }

    /**
     * Encodes the snapshot script in the UTF-16LE Base64 form that -EncodedCommand expects; it is
     * rebuilt each time the bridge restarts the process.
     */
    private static String encodedScript() {
        return Base64.getEncoder().encodeToString(powerShellScript().getBytes(StandardCharsets.UTF_16LE));
    }

    /**
     * Script that loops forever, printing one compressed JSON object with source, title, artist,
     * playing, position and duration about every 500 ms. It prefers Windows media sessions and
     * falls back to window titles. If the session manager is unavailable, it retries every tenth
     * loop; a failure while reading sessions clears it so that retry runs. The process list is
     * cached and refreshed only every sixth loop or when empty.
     */
    private static String powerShellScript() {
        // Sessions are sorted by score: playing music apps 100, other playing sessions 70, paused
        // music apps 40, other paused 20. The first known kind with a non-blank title wins. While
        // playing, the position is moved on by the time since the session last updated, with a cap
        // of one day. From window titles the position is the time since that source, title and
        // artist were first seen, so 3.2 seconds after a new title it is 3200.
        return """
$ErrorActionPreference = 'SilentlyContinue'
[Console]::OutputEncoding = [System.Text.UTF8Encoding]::new($false)

try {
    [System.Reflection.Assembly]::LoadWithPartialName("System.Runtime.WindowsRuntime") | Out-Null
    [Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager, Windows.Media, ContentType = WindowsRuntime] | Out-Null
    function Await-WinRt([object] $operation, [Type] $resultType) {
        $method = [System.WindowsRuntimeSystemExtensions].GetMethods() | Where-Object {
            $_.Name -eq 'AsTask' -and $_.GetParameters().Count -eq 1 -and $_.GetParameters()[0].ParameterType.Name -eq 'IAsyncOperation`1'
        } | Select-Object -First 1
        if ($null -eq $method) { throw 'Windows Runtime async bridge unavailable' }
        $task = $method.MakeGenericMethod($resultType).Invoke($null, @($operation))
        return $task.GetAwaiter().GetResult()
    }
    $manager = Await-WinRt ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager])
} catch { $manager = $null }

$fallbackKey = ''
$fallbackStarted = [DateTime]::UtcNow
$loopCount = 0
$cachedWindows = @()
$knownPlatforms = @{}

while ($true) {
    $result = $null
    $fromWindowTitle = $false
    $loopCount++

    # Re-acquire manager if it was initially unavailable
    if ($null -eq $manager -and ($loopCount % 10 -eq 1)) {
        try {
            $manager = Await-WinRt ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager]::RequestAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionManager])
        } catch {}
    }

    # Lazy window list getter: only queries processes if actually needed
    $windows = $null
    function Get-WindowList {
        if ($script:cachedWindows.Count -eq 0 -or ($loopCount % 6 -eq 1)) {
            $script:cachedWindows = @(Get-Process | Where-Object { $_.MainWindowTitle })
        }
        return $script:cachedWindows
    }

    if ($null -ne $manager) {
        try {
            $allSessions = @($manager.GetSessions())
            # Score and sort sessions so that playing music (Spotify, etc.) always takes top priority
            $scoredSessions = @()
            foreach ($s in $allSessions) {
                $src = $s.SourceAppUserModelId
                $pb = $s.GetPlaybackInfo()
                $isPlaying = ($null -ne $pb -and $pb.PlaybackStatus.ToString() -eq 'Playing')
                $isMusic = $src -match '(?i)spotify|ytmusic|music\\.youtube|apple|itunes|tidal|deezer'
                $score = 0
                if ($isPlaying -and $isMusic) { $score = 100 }
                elseif ($isPlaying) { $score = 70 }
                elseif ($isMusic) { $score = 40 }
                elseif ($null -ne $pb -and $pb.PlaybackStatus.ToString() -eq 'Paused') { $score = 20 }
                $scoredSessions += [PSCustomObject]@{ Session = $s; Score = $score }
            }
            $sorted = @($scoredSessions | Sort-Object Score -Descending | ForEach-Object { $_.Session })

            foreach ($session in $sorted) {
                $sourceId = $session.SourceAppUserModelId
                $isSpotify = $sourceId -match '(?i)spotify'
                $isYtMusic = $sourceId -match '(?i)ytmusic|music\\.youtube'
                $isYoutube = $sourceId -match '(?i)youtube'
                $isApple = $sourceId -match '(?i)apple|itunes'
                $isTidal = $sourceId -match '(?i)tidal'
                $isDeezer = $sourceId -match '(?i)deezer'
                $isBrowser = $sourceId -match '(?i)chrome|msedge|firefox|brave|opera|vivaldi|arc'
                $isOtherMedia = $sourceId -match '(?i)wmplayer|foobar|vlc|aimp|music'

                if (!$isSpotify -and !$isYtMusic -and !$isYoutube -and !$isApple -and !$isTidal -and !$isDeezer -and !$isBrowser -and !$isOtherMedia) {
                    continue
                }

                $properties = Await-WinRt ($session.TryGetMediaPropertiesAsync()) ([Windows.Media.Control.GlobalSystemMediaTransportControlsSessionMediaProperties])
                if ($null -eq $properties -or [string]::IsNullOrWhiteSpace($properties.Title)) { continue }

                $playback = $session.GetPlaybackInfo()
                $timeline = $session.GetTimelineProperties()
                $posMs = 0
                $durMs = 0
                $isPlaying = ($null -ne $playback -and $playback.PlaybackStatus.ToString() -eq 'Playing')
                if ($null -ne $timeline) {
                    $rawPos = $timeline.Position.TotalMilliseconds
                    if ($isPlaying -and $null -ne $timeline.LastUpdatedTime) {
                        $diff = ([DateTimeOffset]::UtcNow - $timeline.LastUpdatedTime).TotalMilliseconds
                        if ($diff -gt 0 -and $diff -lt 86400000) {
                            $rawPos += $diff
                        }
                    }
                    $posMs = [math]::Round($rawPos)
                    $endMs = [math]::Round($timeline.EndTime.TotalMilliseconds)
                    $startMs = [math]::Round($timeline.StartTime.TotalMilliseconds)
                    if ($endMs -gt $startMs) {
                        $durMs = $endMs - $startMs
                    } elseif ($null -ne $timeline.MaxSeekTime -and $timeline.MaxSeekTime.TotalMilliseconds -gt 0) {
                        $durMs = [math]::Round($timeline.MaxSeekTime.TotalMilliseconds)
                    }
                }

                $titleStr = $properties.Title
                $artistStr = if ([string]::IsNullOrWhiteSpace($properties.Artist)) { '' } else { $properties.Artist }
                $albumTitle = if ([string]::IsNullOrWhiteSpace($properties.AlbumTitle)) { '' } else { $properties.AlbumTitle }
                $genres = if ($null -ne $properties.Genres) { [string]::Join(' ', $properties.Genres) } else { '' }

                $kind = 'generic'
                if ($isYtMusic -or $titleStr -match '(?i)youtube music' -or $artistStr -match '(?i)youtube music' -or $genres -match '(?i)youtube music' -or $albumTitle -match '(?i)youtube music') {
                    $kind = 'ytmusic'
                } elseif ($isYoutube -or $titleStr -match '(?i)youtube' -or $artistStr -match '(?i)youtube' -or $genres -match '(?i)youtube') {
                    $kind = 'youtube'
                } elseif ($isSpotify -or ($sourceId -match '(?i)spotify' -and $titleStr -notmatch '(?i)youtube')) {
                    $kind = 'spotify'
                } elseif ($isApple -or $titleStr -match '(?i)apple music' -or $genres -match '(?i)apple') {
                    $kind = 'applemusic'
                } elseif ($isTidal -or $genres -match '(?i)tidal') {
                    $kind = 'tidal'
                } elseif ($isDeezer -or $genres -match '(?i)deezer') {
                    $kind = 'deezer'
                } elseif ($isBrowser) {
                    if ($titleStr -match '(?i)youtube music' -or $artistStr -match '(?i)youtube music') {
                        $kind = 'ytmusic'
                    } elseif ($titleStr -match '(?i)youtube' -or $artistStr -match '(?i)youtube') {
                        $kind = 'youtube'
                    } elseif ($titleStr -match '(?i)spotify' -or $artistStr -match '(?i)spotify') {
                        $kind = 'spotify'
                    } elseif ($titleStr -match '(?i)apple music' -or $artistStr -match '(?i)apple music') {
                        $kind = 'applemusic'
                    } elseif (@(Get-WindowList | Where-Object { $_.MainWindowTitle -match '(?i)YouTube Music' }).Count -gt 0) {
                        $kind = 'ytmusic'
                    } elseif (@(Get-WindowList | Where-Object { $_.MainWindowTitle -match '(?i)YouTube' }).Count -gt 0) {
                        $kind = 'youtube'
                    } elseif (@(Get-WindowList | Where-Object { $_.MainWindowTitle -match '(?i)Spotify' }).Count -gt 0) {
                        $kind = 'spotify'
                    } elseif (@(Get-WindowList | Where-Object { $_.MainWindowTitle -match '(?i)Apple Music' }).Count -gt 0) {
                        $kind = 'applemusic'
                    } elseif ($knownPlatforms.ContainsKey($sourceId)) {
                        $kind = $knownPlatforms[$sourceId]
                    }
                }

                if ($kind -ne 'generic') {
                    $knownPlatforms[$sourceId] = $kind
                }

                # Clean common browser artifacts in title like " - YouTube" or "Artist - Track"
                if ($artistStr -eq '' -and $titleStr -match '\\s[-–—]\\s') {
                    $split = $titleStr -split '\\s[-–—]\\s', 2
                    $artistStr = $split[0]
                    $titleStr = $split[1]
                }
                $titleStr = $titleStr -replace '(?i)\\s[-–—]\\sYouTube Music.*$', '' -replace '(?i)\\s[-–—]\\sYouTube.*$', '' -replace '(?i)\\s[-–—]\\sApple Music.*$', '' -replace '(?i)\\s[-–—]\\sSpotify.*$', ''

                $result = [PSCustomObject]@{
                    source = $kind
                    title = $titleStr
                    artist = $artistStr
                    playing = $isPlaying
                    position = $posMs
                    duration = $durMs
                }
                break
            }
        } catch { $manager = $null }
    }

    # Window title fallback when media session is unavailable
    if ($null -eq $result) {
        $windows = Get-WindowList
        $ytMusic = @($windows | Where-Object { $_.MainWindowTitle -match '(?i)YouTube Music' } | Select-Object -First 1)
        if ($ytMusic.Count -gt 0) {
            $title = $ytMusic[0].MainWindowTitle -replace '(?i)\\s[-–—]\\sYouTube Music.*$', ''
            if (![string]::IsNullOrWhiteSpace($title)) {
                $result = [PSCustomObject]@{ source = 'ytmusic'; title = $title; artist = ''; playing = $true; position = 0; duration = 0 }
                $fromWindowTitle = $true
            }
        }

        if ($null -eq $result) {
            $ytVideo = @($windows | Where-Object { $_.MainWindowTitle -match '(?i)YouTube' } | Select-Object -First 1)
            if ($ytVideo.Count -gt 0) {
                $title = $ytVideo[0].MainWindowTitle -replace '(?i)\\s[-–—]\\sYouTube.*$', ''
                if (![string]::IsNullOrWhiteSpace($title)) {
                    $result = [PSCustomObject]@{ source = 'youtube'; title = $title; artist = ''; playing = $true; position = 0; duration = 0 }
                    $fromWindowTitle = $true
                }
            }
        }

        if ($null -eq $result) {
            $spotify = @($windows | Where-Object { $_.ProcessName -match '(?i)spotify' } | Select-Object -First 1)
            if ($spotify.Count -gt 0 -and $spotify[0].MainWindowTitle -notmatch '^(?i)spotify( premium| free)?$' -and ![string]::IsNullOrWhiteSpace($spotify[0].MainWindowTitle)) {
                $parts = $spotify[0].MainWindowTitle -split '\\s[-–—]\\s', 2
                $fallbackArtist = $parts[0]
                $fallbackTitle = if ($parts.Count -gt 1) { $parts[1] } else { $parts[0] }
                $result = [PSCustomObject]@{
                    source = 'spotify'; title = $fallbackTitle; artist = $fallbackArtist; playing = $true; position = 0; duration = 0
                }
                $fromWindowTitle = $true
            }
        }
    }

    if ($null -eq $result) {
        $result = [PSCustomObject]@{ source = ''; title = ''; artist = ''; playing = $false; position = 0; duration = 0 }
    }
    if ($fromWindowTitle) {
        $key = "$($result.source)|$($result.title)|$($result.artist)"
        if ($key -ne $fallbackKey) {
            $fallbackKey = $key
            $fallbackStarted = [DateTime]::UtcNow
        }
        $result.position = [math]::Round(([DateTime]::UtcNow - $fallbackStarted).TotalMilliseconds)
    }
    $result | ConvertTo-Json -Compress
    Start-Sleep -Milliseconds 500
}
""";
    }
}

#!/usr/bin/env bash
# Starts the AMO mod in the stand-in host (stubs/): builds it, starts the lyrics-service stand-in on the .lrc files
# in LYRICS_DIR (default: the current folder) at 127.0.0.1:LYRICS_PORT (default 8091) and points amo.lyrics.api at it,
# puts the powershell.exe stand-in first on PATH and runs the JVM as Windows, so the media bridge reads the
# now-playing file named by AMO_NOW_PLAYING. The game folder (config/) is the current folder. Actions come on stdin.
set -e
here=$(cd "$(dirname "$0")" && pwd)
root=$(dirname "$here")
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -n 1)}
mvn -q -B -f "$root/pom.xml" -DskipTests package dependency:build-classpath \
    -Dmdep.outputFile="$root/target/classpath.txt" -Dmdep.includeScope=runtime >&2
classpath="$root/target/classes:$(cat "$root/target/classpath.txt")"
port=${LYRICS_PORT:-8091}
"$JAVA_HOME/bin/java" -cp "$classpath" lrclib.LyricsServer "${LYRICS_DIR:-.}" "$port" &
server=$!
trap 'kill $server' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.2; done
PATH="$here:$PATH" "$JAVA_HOME/bin/java" -Dos.name="Windows 11" -Damo.lyrics.api="http://127.0.0.1:$port" \
    -cp "$classpath" net.minecraft.client.main.Main .

#!/usr/bin/env bash
# Starts rennoRen Server (built with "mvn package") with the arguments given.
# With -background it runs in the background under nohup, and this returns at once.
dir=$(cd "$(dirname "$0")" && pwd)
classpath="$dir/target/classes:$dir/target/lib/*"
for arg in "$@"; do
	if [ "$arg" = "-background" ]; then
		nohup java -cp "$classpath" rennoren.RennoRenApp "$@" &
		exit 0
	fi
done
exec java -cp "$classpath" rennoren.RennoRenApp "$@"

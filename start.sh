#!/usr/bin/env bash
# Starts the application: builds it, starts the sign-in stand-in (stubs.SsoStub) on port 8090,
# then runs the application in Jetty at http://localhost:8080/ (database and files under 001_widebox/data).
set -e
cd "$(dirname "$0")"
mvn -B -q install -DskipTests
java -cp stubs/target/classes stubs.SsoStub 8090 http://localhost:8080/sso &
trap 'kill $!' EXIT
cd 001_widebox && mvn -B jetty:run

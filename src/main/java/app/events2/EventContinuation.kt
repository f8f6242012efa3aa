package app.events2

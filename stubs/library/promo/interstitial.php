<!DOCTYPE html>
<html><head><title>Try this</title></head>
<body style="background:#203040;color:#ffffff">
<h2>A game you may like</h2>
<p><a href="https://play.google.com/store/apps/developer?id=example-dev">Get it</a> or <a href="http://close.ads/">no thanks</a></p>
</body></html>

<?xml version="1.0" encoding="UTF-8"?>
<!DOCTYPE plist PUBLIC "-//Apple//DTD PLIST 1.0//EN" "http://www.apple.com/DTDs/PropertyList-1.0.dtd">
<plist version="1.0">
<dict>
	<key>ad01</key>
	<array>
		<string>http://www.publisher.example/</string>
		<string>http://adserver.example/ads/ad01_s.png</string>
		<string>http://adserver.example/ads/ad01_l.png</string>
	</array>
	<key>ad02</key>
	<array>
		<string>http://www.publisher.example/</string>
		<string>http://adserver.example/ads/ad02_s.png</string>
		<string>http://adserver.example/ads/ad02_l.png</string>
	</array>
</dict>
</plist>

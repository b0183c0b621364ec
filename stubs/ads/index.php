This is a stand-in ad page: the ad service is not rebuilt here.
Ad line one: your server could be advertised here.
Ad line two: see you in the next arena.
<!-- Hosting24 Analytics Code -->
This line comes after the analytics marker and is never shown.

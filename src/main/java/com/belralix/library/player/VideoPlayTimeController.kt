package com.belralix.library.player

import android.os.Handler

class VideoPlayTimeController(val player:VideoPlayer) {

    var handler = Handler()

    var startTime:Long = 0
    var endTime:Long = 0


    fun setPlayTimeRange(start:Long,end:Long){
        this.startTime = start
        this.endTime = end
    }

    fun start(){
        handler.postDelayed({
            check()
        },500)
    }

    // Keeps playback inside [startTime, endTime], re-checking about once per frame
    fun check(){
        // An unset or inverted end falls back to the full duration, so checks then run against the
        // whole clip.
        if (this.endTime == 0L || this.endTime < this.startTime){
            endTime = player.getDuration().toLong()
        }
        // The player reports its position as a percentage of the duration; the range is in ms.
        val position = player.getPlayerCurrentPosition() * player.getDuration().toLong() / 100
        if (position > this.endTime){
            player.seekToPosition(this.startTime)
            player.startPlayer()
        }else if (position < this.startTime){
            player.seekToPosition(this.startTime)
            player.startPlayer()
        }
        // 1000/60 is integer division, so the next check comes after 16 ms.
        handler.postDelayed({
            check()
        }, 1000/60)
    }


    fun stop(){
        // Null removes every pending check, ending the self-reposting loop.
        handler.removeCallbacksAndMessages(null)
    }
}
